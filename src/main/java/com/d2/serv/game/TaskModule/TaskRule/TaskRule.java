/*
 * Abstract base for task rules: kernel modules with a name and one hook run after a task is
 * accepted, plus a static check for whether a task's steps may still be refreshed.
 */
package com.d2.serv.game.TaskModule.TaskRule;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.RecordIndex;
import com.d2.serv.game.TaskModule.TaskInfo.Task;

/**
 * 任务规则基类: TaskSystem 按 TaskRuleType 创建并启动规则, 接取任务后调用 OnAfterTaskAccept
 */
public abstract class TaskRule implements IModule
{
	public String m_name = "";

	public abstract boolean OnAfterTaskAccept(FIXEDNESSID player, Task task, VarList args, FIXEDNESSID objSrc);

	// 任务已接取且还没准备提交(TaskAccepted_Rec 第3列为0)时才刷新子任务
	public static boolean CanRefreshTask(IKernel kernel, FIXEDNESSID player, int taskID)
	{
		int row = kernel.FindRecordInt(player, RecordIndex.TaskAccepted_Rec, 0, taskID);
		// Returns false for a task never accepted and for one whose flag is already 1.
		return row >= 0 && kernel.QueryRecordInt(player, RecordIndex.TaskAccepted_Rec, row, 3) == 0;
	}
}
