/*
 * Data for one step of a task, filled from Task.ini by TaskSystem.
 */
package com.d2.serv.game.TaskModule.TaskInfo;

/**
 * 子任务定义
 */
public class SubTask
{
	// 所属任务ID
	public int ID = 0;
	// 子任务索引
	public int SetpSeq = 0;
	public int SubTaskType = 0;
	public String TargetConfiger = "";
	// 目标值, <= 0 表示没有要计数的目标
	public int TargetRequireNum = 0;
}
