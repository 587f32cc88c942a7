/*
 * Loads task definitions in Initialize and drives accepting and submitting over three player
 * records. TaskAccepted_Rec holds task id, 1, accept time and the ready flag; SubTaskAccepted_Rec
 * holds task id, state, 0, step and target config; TaskCompleted_Rec holds finished ids. Accepting
 * writes the task row and one row per step, then runs every rule's hook in rule-type order.
 * Submitting refreshes the flag through TaskBaseRule, deletes the accepted rows, records
 * completion and passes rookie tasks to RookieTaskSystem.
 */
package com.d2.serv.game.TaskModule;

import com.d2.serv.game.Interface.ITaskSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;
import com.d2.serv.game.TaskModule.TaskDefine.TaskRuleType;
import com.d2.serv.game.TaskModule.TaskInfo.SubTask;
import com.d2.serv.game.TaskModule.TaskInfo.Task;
import com.d2.serv.game.TaskModule.TaskRule.TailBeastHonourRule;
import com.d2.serv.game.TaskModule.TaskRule.TaskBaseRule;
import com.d2.serv.game.TaskModule.TaskRule.TaskRule;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 任务系统: 任务定义(Resource/task/Task.ini), 接取和提交任务, 任务规则
 */
public class TaskSystem extends BaseModule implements ITaskSystem
{
	/**
	 * Set in Initialize and null before it; the static submit callback and TaskBaseRule reach this
	 * instance through it.
	 */
	public static TaskSystem m_This = null;

	/**
	 * Filled by LoadResource and keyed by task id.
	 */
	static Map<Integer, Task> m_TaskMap = new HashMap<Integer, Task>();
	// 按 TaskRuleType 排序的规则
	static Map<Integer, TaskRule> m_RuleMap = new TreeMap<Integer, TaskRule>();

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_This = this;
		// Rules are created before loading, so TaskBaseRule.m_This is set before any accept or
		// submit.
		m_RuleMap.put(TaskRuleType.TRK_TASKBASERULE, TaskBaseRule.Create(kernel));
		m_RuleMap.put(TaskRuleType.TRK_TASKTAILBEASTHONOURRULE, TailBeastHonourRule.Create(kernel));
		// A load failure fails module initialization.
		return LoadResource();
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		// Every rule gets its thread init before the submit callback is bound.
		for (TaskRule rule : m_RuleMap.values())
		{
			rule.ThreadInitialize(kernel);
		}
		// 客户端提交任务
		m_Kernel.AddCustom(11, 3, this.getClass(), "OnCustomSubmitTask");
		return true;
	}

	@Override
	public boolean Destroy()
	{
		for (TaskRule rule : m_RuleMap.values())
		{
			rule.Destroy();
		}
		return true;
	}

	public Task GetTask(int taskID)
	{
		return m_TaskMap.get(taskID);
	}

	public SubTask GetSubTask(int taskID, int subIndex)
	{
		// Linear scan of the task's steps; an unknown task or step gives null.
		Task task = m_TaskMap.get(taskID);
		if (task != null)
		{
			for (SubTask subTask : task.SubTaskList)
			{
				if (subTask.SetpSeq == subIndex)
				{
					return subTask;
				}
			}
		}
		return null;
	}

	// 任务存在, 没有接取, 也没有完成
	public boolean TestAcceptTask(FIXEDNESSID player, int taskID, VarList args, FIXEDNESSID objSrc)
	{
		// Checked in turn: the task is defined, no accepted row has this id in column 0, and it
		// has no completed row.
		return m_TaskMap.containsKey(taskID)
				&& m_Kernel.FindRecordInt(player, RecordIndex.TaskAccepted_Rec, 0, taskID) < 0
				&& !m_Kernel.FindRecordKey(player, RecordIndex.TaskCompleted_Rec, taskID);
	}

	public boolean TryAcceptTask(FIXEDNESSID player, int taskID, VarList args, FIXEDNESSID objSrc)
	{
		if (!TestAcceptTask(player, taskID, args, objSrc))
		{
			return false;
		}
		Task task = m_TaskMap.get(taskID);
		// Columns: task id, 1, accept time, then ready flag 0, which the rules may set.
		VarList var = new VarList();
		var.AddInt(taskID);
		var.AddInt(1);
		var.AddInt(m_Kernel.GetGameWorldNow());
		var.AddInt(0);
		// If the row cannot be added, no step rows are written and no rule runs.
		if (!m_Kernel.AddRecordRows(player, RecordIndex.TaskAccepted_Rec, -1, var))
		{
			return false;
		}
		// One row per step, each at state 0 with its step index and target config.
		for (SubTask subTask : task.SubTaskList)
		{
			VarList subVar = new VarList();
			subVar.AddInt(subTask.ID);
			subVar.AddInt(0);
			subVar.AddInt(0);
			subVar.AddInt(subTask.SetpSeq);
			subVar.AddString(subTask.TargetConfiger);
			m_Kernel.AddRecordRows(player, RecordIndex.SubTaskAccepted_Rec, -1, subVar);
		}
		// TreeMap order runs rules by ascending type; TaskBaseRule sets the flag here, so a task
		// with no counted targets can be submitted at once.
		for (TaskRule rule : m_RuleMap.values())
		{
			rule.OnAfterTaskAccept(player, task, args, objSrc);
		}
		return true;
	}

	// 提交准备好的任务: 删除接取记录, 记入完成记录; 本阵营新手主线的任务再走 OnCompleteRookieTask
	public boolean TryCompleteTask(FIXEDNESSID player, int taskID, VarList args, FIXEDNESSID objSrc)
	{
		// Recomputed first so steps finished since acceptance count.
		TaskBaseRule.m_This.UpdateTaskFlag(player, taskID);
		int row = m_Kernel.FindRecordInt(player, RecordIndex.TaskAccepted_Rec, 0, taskID);
		// A task not accepted or not yet ready fails with nothing changed.
		if (row < 0 || m_Kernel.QueryRecordInt(player, RecordIndex.TaskAccepted_Rec, row, 3) != 1)
		{
			return false;
		}
		// Walks backwards so a deletion does not shift rows still to be visited.
		for (int i = m_Kernel.GetRecordRows(player, RecordIndex.SubTaskAccepted_Rec) - 1; i >= 0; i--)
		{
			if (m_Kernel.QueryRecordInt(player, RecordIndex.SubTaskAccepted_Rec, i, 0) == taskID)
			{
				m_Kernel.DelRecordRows(player, RecordIndex.SubTaskAccepted_Rec, i);
			}
		}
		// The row was found before the deletions, which are in a different record, so it still
		// points at this task.
		m_Kernel.DelRecordRows(player, RecordIndex.TaskAccepted_Rec, row);
		VarList var = new VarList();
		var.AddInt(taskID);
		m_Kernel.AddRecordRows(player, RecordIndex.TaskCompleted_Rec, -1, var);

		int nation = m_Kernel.QueryInt(player, PropertyIndex.Nation);
		// A nation with no first-task entry skips the rookie step; the range is inclusive, e.g.
		// first 100 and last 120 cover tasks 100 to 120.
		Integer first = RookieTaskSystem.m_NationFirstTask.get(nation);
		if (first != null && taskID >= first && taskID <= RookieTaskSystem.m_NationLastTask.get(nation))
		{
			RookieTaskSystem.OnCompleteRookieTask(player, taskID);
		}
		return true;
	}

	// 任务Boss: 玩家有以它为目标且未完成的子任务
	public boolean CanAttackTaskBossNpc(FIXEDNESSID player, FIXEDNESSID npc)
	{
		String config = m_Kernel.GetConfig(npc);
		int rows = m_Kernel.GetRecordRows(player, RecordIndex.SubTaskAccepted_Rec);
		for (int i = 0; i < rows; i++)
		{
			// Only steps still at state 0 count, matched on column 4, the target config copied at
			// accept time.
			if (m_Kernel.QueryRecordInt(player, RecordIndex.SubTaskAccepted_Rec, i, 1) == 0
					&& config.equals(m_Kernel.QueryRecordString(player, RecordIndex.SubTaskAccepted_Rec, i, 4)))
			{
				return true;
			}
		}
		return false;
	}

	// 客户端提交任务 [任务ID]
	public static int OnCustomSubmitTask(FIXEDNESSID self, FIXEDNESSID send, VarList args)
	{
		// Argument 0 is the task id; returns 1 on success and 0 otherwise, with no source object.
		return m_This.TryCompleteTask(self, args.IntValue(0), args, FIXEDNESSID_INIT.FIXEDNESSID_INIT()) ? 1 : 0;
	}

	// 每节一个任务: TaskBaseType, NextTaskID, AutoAcceptTask, SubTask<索引>=类型,目标配置,目标值
	boolean LoadResource()
	{
		// Cleared first so a reload keeps no removed tasks.
		m_TaskMap.clear();
		String path = m_Kernel.GetWorkPath() + "/Resource/task/Task.ini";
		Ini ini = new Ini(path);
		if (!ini.LoadIniFile())
		{
			m_Kernel.Trace(path + " load err!!");
			return false;
		}
		for (int sec = 0; sec < ini.GetSectionCount(); sec++)
		{
			Task task = new Task();
			// Section names must be numeric task ids; a non-numeric name throws.
			task.ID = Integer.parseInt(ini.GetSectionName(sec));
			task.TaskBaseType = Integer.parseInt(ini.GetKeyValue(sec, "TaskBaseType", "0"));
			task.NextTaskID = Integer.parseInt(ini.GetKeyValue(sec, "NextTaskID", "0"));
			task.AutoAcceptTask = Integer.parseInt(ini.GetKeyValue(sec, "AutoAcceptTask", "0"));
			// Steps are read from SubTask1 upward and stop at the first missing index, so a gap
			// hides every later step.
			for (int seq = 1; ini.FindKey(sec, "SubTask" + seq) >= 0; seq++)
			{
				// The -1 limit keeps trailing empty fields; type and target value must be
				// integers, and fewer than three fields throws.
				String[] value = ini.GetKeyValue(sec, "SubTask" + seq, "").split(",", -1);
				SubTask subTask = new SubTask();
				subTask.ID = task.ID;
				subTask.SetpSeq = seq;
				subTask.SubTaskType = Integer.parseInt(value[0]);
				subTask.TargetConfiger = value[1];
				subTask.TargetRequireNum = Integer.parseInt(value[2]);
				task.SubTaskList.add(subTask);
			}
			// A repeated section id replaces the earlier task.
			m_TaskMap.put(task.ID, task);
		}
		return true;
	}
}
