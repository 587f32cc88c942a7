/*
 * Keeps the ready flag in column 3 of a player's TaskAccepted_Rec row in step with sub-task
 * progress. Create builds the instance, which stores itself and the kernel in static fields.
 * TaskSystem calls UpdateTaskFlag through the rule hook after acceptance and again before each
 * submit.
 */
package com.d2.serv.game.TaskModule.TaskRule;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.RecordIndex;
import com.d2.serv.game.TaskModule.TaskInfo.SubTask;
import com.d2.serv.game.TaskModule.TaskInfo.Task;
import com.d2.serv.game.TaskModule.TaskSystem;

/**
 * 基础规则: 维护任务的准备提交标志(TaskAccepted_Rec 第3列)
 */
public class TaskBaseRule extends TaskRule
{
	/**
	 * Set in Initialize; TaskSystem reaches the rule through it.
	 */
	public static TaskBaseRule m_This;
	static IKernel m_Kernel = null;

	TaskBaseRule(IKernel kernel)
	{
		Initialize(kernel);
	}

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		// The last instance created replaces any earlier one.
		m_This = this;
		this.m_name = "TaskBaseRule";
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		return true;
	}

	@Override
	public boolean Destroy()
	{
		return true;
	}

	public static TaskRule Create(IKernel kernel)
	{
		return new TaskBaseRule(kernel);
	}

	@Override
	public boolean OnAfterTaskAccept(FIXEDNESSID player, Task task, VarList args, FIXEDNESSID objSrc)
	{
		UpdateTaskFlag(player, task.ID);
		return true;
	}

	// 所有子任务都准备提交(状态1, 或没有要计数的目标)时, 任务标志置1
	public void UpdateTaskFlag(FIXEDNESSID player, int taskID)
	{
		// Column 0 holds the task id; a task not accepted leaves everything unchanged.
		int row = m_Kernel.FindRecordInt(player, RecordIndex.TaskAccepted_Rec, 0, taskID);
		if (row < 0)
		{
			return;
		}
		int rows = m_Kernel.GetRecordRows(player, RecordIndex.SubTaskAccepted_Rec);
		for (int i = 0; i < rows; i++)
		{
			// Rows of other tasks and steps already at state 1 are skipped.
			if (m_Kernel.QueryRecordInt(player, RecordIndex.SubTaskAccepted_Rec, i, 0) != taskID
					|| m_Kernel.QueryRecordInt(player, RecordIndex.SubTaskAccepted_Rec, i, 1) == 1)
			{
				continue;
			}
			// Column 3 holds the step index, matched against SetpSeq.
			SubTask subTask = TaskSystem.m_This.GetSubTask(taskID,
					m_Kernel.QueryRecordInt(player, RecordIndex.SubTaskAccepted_Rec, i, 3));
			// One unfinished step with a counted target stops the update; a step with no
			// definition or no target counts as ready.
			if (subTask != null && subTask.TargetRequireNum > 0)
			{
				return;
			}
		}
		// The flag is only ever set to 1 here; e.g. a task with a talk step (target 0) and an
		// unfinished kill step of 5 stays 0 until the kill step reaches state 1.
		m_Kernel.SetRecordInt(player, RecordIndex.TaskAccepted_Rec, row, 3, 1);
	}
}
