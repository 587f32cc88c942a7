/*
 * Data for one task, with steps kept in SetpSeq order as TaskSystem loads them.
 */
package com.d2.serv.game.TaskModule.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务定义(Resource/task/Task.ini 的一节)
 */
public class Task
{
	public int ID = 0;
	// 4: 新手主线, 可作为第一个任务接取
	public int TaskBaseType = 0;
	// <= 0 表示没有后续任务
	public int NextTaskID = 0;
	// 1: 后续任务自动接取
	public int AutoAcceptTask = 0;
	public List<SubTask> SubTaskList = new ArrayList<SubTask>();
}
