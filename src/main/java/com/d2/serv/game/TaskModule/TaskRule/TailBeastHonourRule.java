/*
 * Keeps each tail-beast-honour subtask's progress in step with the player's TailBeastHonour
 * property. There are two paths in: OnAfterTaskAccept refreshes the single row of a task just
 * accepted, and the command handler hooked up in ThreadInitialize walks every row of
 * SubTaskAccepted_Rec. Both paths write the honour, capped at the target, into column 2. Once the
 * target is reached they set column 1 to 1 and call UpdateTaskFlag. The static m_Kernel and m_This
 * are set in Initialize, which the constructor calls, so Create must run before ThreadInitialize
 * or before any command arrives.
 */
package com.d2.serv.game.TaskModule.TaskRule;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;
import com.d2.serv.game.TaskModule.TaskDefine.SubTaskType;
import com.d2.serv.game.TaskModule.TaskInfo.SubTask;
import com.d2.serv.game.TaskModule.TaskInfo.Task;
import com.d2.serv.game.TaskModule.TaskSystem;

public class TailBeastHonourRule  extends TaskRule
{
	public static TailBeastHonourRule m_This;
	static IKernel m_Kernel = null;

	TailBeastHonourRule(IKernel kernel)
    {
        Initialize(kernel);
    }

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_This = this;
		this.m_name = "TailBeastHonourRule";
		return false;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		// Hooks the static OnCommandTailBeastHonour, looked up by its name, into the kernel for
		// Player objects; this call uses the static m_Kernel, so Initialize must have run first.
		m_Kernel.AddCommand("Player", 
							225, 
							3, 
							this.getClass(), 
							"OnCommandTailBeastHonour");
		return false;
	}

	@Override
	public boolean Destroy()
	{

		return false;
	}
	
	public static TaskRule Create(IKernel kernel)
	{
		return new TailBeastHonourRule(kernel);
	}
	
	@Override
	public boolean OnAfterTaskAccept(FIXEDNESSID player, Task task, VarList args, FIXEDNESSID objSrc)
	{
		AfterTaskAcceptUpdate(player, task);

		return true;
	}
	
	// 子任务记录列: 0 任务ID, 1 子任务状态, 2 当前目标值, 3 子任务索引
	int AfterTaskAcceptUpdate(FIXEDNESSID player, Task task)
	{
		// Finds the row whose column 0 holds this task's ID; a negative result means no accepted
		// subtask row exists, so nothing is updated.
		int subRow = m_Kernel.FindRecordInt(player,
											RecordIndex.SubTaskAccepted_Rec,
											0,
											task.ID);
		if (subRow < 0)
		{
			return 0;
		}
		
		// Column 3 holds which subtask of the task is current; together with the task ID it
		// selects the SubTask definition.
		int subIndex = m_Kernel.QueryRecordInt(player,
											   RecordIndex.SubTaskAccepted_Rec, 
											   subRow, 
											   3);
		
		SubTask subTask = TaskSystem.m_This.GetSubTask(task.ID, subIndex);
		if (subTask == null)
		{
			return 0;
		}
		
		if (subTask.SubTaskType != SubTaskType.SIT_TAILBEASTHONOURRULE )
		{
			return 0;
		}
		
		if (!CanRefreshTask(m_Kernel, player, task.ID))
		{
			return 0;
		}
		
		int subTaskState = m_Kernel.QueryRecordInt(player, 
												   RecordIndex.SubTaskAccepted_Rec, 
												   subRow, 
												   1);
		
		// A row already in state 1 (ready to submit) is left as it is, so its stored progress is
		// not overwritten.
		if (subTaskState == 1)
			return 0;


		if (subTask.TargetRequireNum <= 0)
			return 0;
		
		
		int selfHonour = m_Kernel.QueryInt(player, PropertyIndex.TailBeastHonour);
		
		// For a target of 100, honour 120 stores 100 in column 2 and sets the state to 1, while
		// honour 60 stores 60 and leaves the state unchanged.
		if(selfHonour >= subTask.TargetRequireNum)
		{
			m_Kernel.SetRecordInt(player, RecordIndex.SubTaskAccepted_Rec, subRow, 2, subTask.TargetRequireNum);
			
			// 从非准备提交状态切换到 准备提交状态
			
			m_Kernel.SetRecordInt(player,
								  RecordIndex.SubTaskAccepted_Rec,
								  subRow,
						   		  1,
						   		  1);
	
			TaskBaseRule.m_This.UpdateTaskFlag(player, task.ID);
		}
		else
		{
			
			m_Kernel.SetRecordInt(player, RecordIndex.SubTaskAccepted_Rec, subRow, 2, selfHonour);
		}
		
		// The client message carries the task ID and SetpSeq, and it is sent whether or not the
		// target was reached.
		VarList msg = new VarList();
		msg.AddInt(task.ID);
		msg.AddInt(subTask.SetpSeq);

		m_Kernel.Custom(player, 10, msg);
		
		return 1;
	}
	
	public static int OnCommandTailBeastHonour(FIXEDNESSID self,
	        FIXEDNESSID send, VarList args)
	{
		
		
		/** 玩家荣誉值目前的数量*/
		int selfHonour = m_Kernel.QueryInt(self, PropertyIndex.TailBeastHonour);
		
		// Every accepted subtask row is checked, because the handler does not know which task the
		// honour change concerns.
		int subTaskAcceptRows = m_Kernel.GetRecordRows(self, RecordIndex.SubTaskAccepted_Rec);
		
		for (int i = 0; i < subTaskAcceptRows; i++)
		{
			int taskID = m_Kernel.QueryRecordInt(self,
	                RecordIndex.SubTaskAccepted_Rec, i,
	                0);

			int index = m_Kernel.QueryRecordInt(self,
	                RecordIndex.SubTaskAccepted_Rec, i,
	                3);

			// This message uses the row's index from column 3, not SetpSeq as in
			// AfterTaskAcceptUpdate.
			SubTask subTask = TaskSystem.m_This.GetSubTask(taskID, index);
			if (subTask == null)
			{
				continue;
			}

			if (subTask.SubTaskType != SubTaskType.SIT_TAILBEASTHONOURRULE)
			{
				continue;
			}

			if (!CanRefreshTask(m_Kernel, self, taskID))
			{
				continue;
			}
			
			if (subTask.TargetRequireNum <= 0)
				continue;
			
			int subTaskState = m_Kernel.QueryRecordInt(self, 
													   RecordIndex.SubTaskAccepted_Rec, 
													   i, 
													   1);
			
			if (subTaskState == 1)
				continue;
			
			if(selfHonour >= subTask.TargetRequireNum)
			{
				m_Kernel.SetRecordInt(self, RecordIndex.SubTaskAccepted_Rec, i, 2, subTask.TargetRequireNum);
				
				// 从非准备提交状态切换到 准备提交状态
				
				m_Kernel.SetRecordInt(self, 
						  			  RecordIndex.SubTaskAccepted_Rec, 
						  			  i, 
						  			  1, 
						  			  1);
				
				TaskBaseRule.m_This.UpdateTaskFlag(self, taskID);
			}
			else
			{
				
				m_Kernel.SetRecordInt(self, RecordIndex.SubTaskAccepted_Rec, i, 2, selfHonour);
			}
			
			// 如果没满足条件要通知
			if(selfHonour < subTask.TargetRequireNum && subTaskState == 0)
			{
				VarList msg = new VarList();
				msg.AddInt(taskID);
				msg.AddInt(index);
				m_Kernel.Custom(self, 10, msg);
			}
		}
		
		// Returns 1 whether or not any row was matched or changed.
		return 1;
	}
}
