/*
 * Runs each player's nation-specific rookie task chain and a separate home rookie chain, using
 * TaskSystem for task data and for its accept and complete checks. Initialize stores the kernel
 * and sibling modules in static fields and loads the nation start and end tables and the newcomer
 * period length. ThreadInitialize hooks the player first-login, entry and post-load events through
 * m_Kernel, so Initialize must have run first. The first task is written straight into the
 * player's task records, and the completion handlers move the chain on by auto-accepting the next
 * task or storing its ID. Per-player progress is kept in kernel properties such as
 * IsCompleteRookieTask and IsAcceptHomeRookieTask.
 */
package com.d2.serv.game.TaskModule;

import com.d2.serv.game.Interface.IAdultSystem;
import com.d2.serv.game.Interface.IJsScriptSystem;
import com.d2.serv.game.Interface.IMailSystem;
import com.d2.serv.game.Interface.IRookieTaskSystem;
import com.d2.serv.game.Interface.ITaskSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;
import com.d2.serv.game.TaskModule.TaskInfo.SubTask;
import com.d2.serv.game.TaskModule.TaskInfo.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主线任务
 */
public class RookieTaskSystem implements IRookieTaskSystem {
	/**
	 * Bounds of the home rookie chain: OnPlayerOnEntry starts it at the first ID, and completing
	 * the last ID sets IsCompleteHomeRookieTask.
	 */
	public static final int HomeRookieLeadFristTaskID = 60001;
	public static final int HomeRookieLeadLastTaskID = 60003;
	// 内核指针
	static IKernel m_Kernel = null;

	// 当前模块指针
	public static RookieTaskSystem m_This = null;

	public static IMailSystem m_MailSystem = null;
	static IJsScriptSystem m_JsScriptSystem = null;
	static ITaskSystem m_TaskSystem = null;
	static IAdultSystem m_AdultSystem = null;
	/**
	 * Newcomer period in days, read from LastTime.ini; it defaults to 7 when the key is absent.
	 */
	static int m_NewHandLastTime = 0;

	static ArrayList<Integer> m_FristMainTaskList = new ArrayList<Integer>();
	static ArrayList<Integer> m_AllHomeRookieTaskList = new ArrayList<Integer>();

	/**
	 * Keyed by the Nation property, from 0 to 4, and filled by LoadResource; these are the only
	 * nations with entries.
	 */
	static Map<Integer, Integer> m_NationFirstTask = new HashMap<Integer, Integer>();
	static Map<Integer, Integer> m_NationLastTask = new HashMap<Integer, Integer>();

	// 接取第一个家园新手任务的状态
	public static final int UnAccpetedFristHomeRookieTask = 0;
	/**
	 * Stored in IsAcceptHomeRookieTask so that the home rookie chain is started at most once per
	 * player.
	 */
	public static final int AccpetedFristHomeRookieTask = 1;

	public RookieTaskSystem() {}

	@Override
	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		m_This = this;
		// Modules are looked up by registered name and cast to their interfaces.
		m_JsScriptSystem = (IJsScriptSystem) m_Kernel
				.FindModule("JsScriptSystem");
		m_TaskSystem = (ITaskSystem) m_Kernel.FindModule("TaskSystem");
		this.m_MailSystem = (IMailSystem) m_Kernel.FindModule("MailSystem");
		m_AdultSystem = (IAdultSystem) m_Kernel.FindModule("AdultSystem");
		// 加载需要的资源
		if (!this.LoadResource()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean Destroy() {
		return false;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel) {
		// Uses the static m_Kernel rather than the kernel argument, so it relies on Initialize
		// having set it.
		m_Kernel.AddCallBack("Player", "OnFirstLogin", 3,
				this.getClass(), "OnPlayerFirstLogin");

		m_Kernel.AddCallBack("Player", "OnEntry", 3, this.getClass(),
				"OnPlayerOnEntry");

		m_Kernel.AddCallBack("Player", "OnLoadAfter", 2,
				this.getClass(), "OnPlayerLoadAfter");

		return true;
	}

	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send,
			VarList args) {
		// 是否已经完成任务
		if (m_Kernel.QueryInt(self, PropertyIndex.IsCompleteRookieTask) == 0) {
			// 判断是否有接取了第一个任务
			int taskId = 40001;
			// A player whose rookie line is unfinished but whose records already hold task 40001,
			// either accepted (matched in column 0) or completed, gets the rookie progress reset.
			boolean isReSet = false;

			if (m_Kernel.FindRecordInt(self, RecordIndex.TaskAccepted_Rec,
					0, taskId) >= 0) {
				isReSet = true;
			}
			if (m_Kernel.FindRecordKey(self, RecordIndex.TaskCompleted_Rec,
					taskId)) {
				isReSet = true;
			}
			if (isReSet) {
				// 重置新手任务
				m_Kernel.ClearRecord(self, RecordIndex.SubTaskAccepted_Rec);
				m_Kernel.ClearRecord(self, RecordIndex.TaskAccepted_Rec);
				m_Kernel.ClearRecord(self, RecordIndex.TaskCompleted_Rec);

				int nation = m_Kernel.QueryInt(self, PropertyIndex.Nation);
				AcceptFirstTask(self, m_NationFirstTask.get(nation));
			}
		}

		return 1;
	}

	// 接取第一个任务
	public static int AcceptFirstTask(FIXEDNESSID self, int taskID) {
		// Accepts only tasks of base type 4 and bypasses TaskSystem's accept checks by writing the
		// records directly.
		Task task = TaskSystem.m_This.GetTask(taskID);
		if (task == null) {
			return 0;
		}
		if (task.TaskBaseType != 4) {
			return 0;
		}
		// The accepted-task row holds, in order, the task ID, 1, the current world time and 0.
		VarList var = new VarList();
		var.AddInt(taskID);
		var.AddInt(1);
		var.AddInt(m_Kernel.GetGameWorldNow());
		var.AddInt(0);
		if (!m_Kernel.AddRecordRows(self, RecordIndex.TaskAccepted_Rec, -1, var)) {
			return 0;
		}
		// One SubTaskAccepted_Rec row is added per subtask: its ID, two zeros, its step sequence
		// and its target config string.
		int subTaskSize = task.SubTaskList.size();
		for (int i = 0; i < subTaskSize; i++) {
			SubTask subTask = task.SubTaskList.get(i);
			// Returning here leaves the task row, and any subtask rows already added, in place.
			if (subTask == null) {
				return 0;
			}

			VarList subVar = new VarList();
			subVar.AddInt(subTask.ID);
			subVar.AddInt(0);
			subVar.AddInt(0);
			subVar.AddInt(subTask.SetpSeq);
			subVar.AddString(subTask.TargetConfiger);

			m_Kernel.AddRecordRows(self, RecordIndex.SubTaskAccepted_Rec, -1,
					subVar);
		}
		return 1;

	}

	// 玩家首次登录触发接取第一个任务
	public static int OnPlayerFirstLogin(FIXEDNESSID self, FIXEDNESSID send,
			VarList args) {
		// Acts only when the event's first argument is 2.
		if (args.IntValue(0) == 2) {
			int nation = m_Kernel.QueryInt(self, PropertyIndex.Nation);
			AcceptFirstTask(self, m_NationFirstTask.get(nation));
		}
		return 1;
	}

	/**
	 * Requires logic scene 4101, level 18 or more, CompeteRank of at least 1, and no earlier start
	 * of the chain; for example, a level-17 player in scene 4101 is refused.
	 */
	private boolean CanAcceptHomeRookieTask(FIXEDNESSID self) {
		int LogicSceneID = m_Kernel.QueryInt(self, PropertyIndex.LogicSceneID);
		if (LogicSceneID != 4101) {
			return false;
		}
		int Level = m_Kernel.QueryInt(self, PropertyIndex.Level);
		if (Level < 18) {
			return false;
		}
		int CompeteRank = m_Kernel.QueryInt(self, PropertyIndex.CompeteRank);
		if (CompeteRank < 1) {
			return false;
		}

		int AcceptedFirstTaskState = m_Kernel.QueryInt(self,
				PropertyIndex.IsAcceptHomeRookieTask);
		if (AcceptedFirstTaskState == AccpetedFristHomeRookieTask) {
			return false;
		}
		return true;
	}

	// 玩家进入世界
	public static int OnPlayerOnEntry(FIXEDNESSID self, FIXEDNESSID send,
			VarList args) {

		if (!m_This.CanAcceptHomeRookieTask(self)) {
			return 1;
		}

		// The flag is set whatever AcceptFirstTask returns, so this path is never tried again for
		// that player.
		AcceptFirstTask(self, HomeRookieLeadFristTaskID);
		m_Kernel.SetInt(self, PropertyIndex.IsAcceptHomeRookieTask,
				AccpetedFristHomeRookieTask);
		return 1;
	}

	// 提交任务
	public static int OnCompleteTask(FIXEDNESSID player, int taskID) {
		Task task = TaskSystem.m_This.GetTask(taskID);
		if (task == null) {
			return 0;
		}
		// Acts only once the rookie line is flagged as complete (value 1); otherwise it returns 1
		// and does nothing.
		if (m_Kernel.QueryInt(player, PropertyIndex.IsCompleteRookieTask) == 1) {
			// 完成新手主线的任务
			VarList var = new VarList();
			var.AddInt(0);
			var.AddInt(-1);
			var.AddInt(0);
			if (TaskSystem.m_This.TryCompleteTask(player, taskID, var,
					FIXEDNESSID_INIT.FIXEDNESSID_INIT())) {
				if (taskID == HomeRookieLeadLastTaskID) {
					m_Kernel.SetInt(player,
							PropertyIndex.IsCompleteHomeRookieTask,
							1);
				}
				// 判断是否有后续任务
				int nextTaskID = task.NextTaskID;
				Task nextTask = TaskSystem.m_This.GetTask(nextTaskID);
				// The next task is auto-accepted only when its ID is positive, it exists, its
				// AutoAcceptTask is 1 and TestAcceptTask passes.
				if (nextTaskID > 0 && nextTask != null) {
					if (nextTask.AutoAcceptTask == 1) {
						VarList AcceptVar = new VarList();
						AcceptVar.AddInt(0);
						if (TaskSystem.m_This.TestAcceptTask(player, nextTaskID,
								AcceptVar,
								FIXEDNESSID_INIT.FIXEDNESSID_INIT())) {
							OnAcceptTask(player, nextTaskID);
						}
					}
				}
			}
		}
		return 1;
	}

	// 完成新手主线任务
	public static int OnCompleteRookieTask(FIXEDNESSID player, int taskID) {
		// 检查新手主线是否提交完成
		if (m_Kernel.QueryInt(player, PropertyIndex.IsCompleteRookieTask) == 1) {
			// Once the rookie line is complete, later calls change nothing and return 0.
			return 0;
		}
		Task task = TaskSystem.m_This.GetTask(taskID);
		if (task == null) {
			return 0;
		}
		int LastTaskID = m_NationLastTask.get(m_Kernel.QueryInt(player,
				PropertyIndex.Nation));
		if (taskID == LastTaskID) {
			m_Kernel.SetInt(player, PropertyIndex.IsCompleteRookieTask, 1);
			// 记录新手时间的最后日期。
			int now = m_Kernel.GetGameWorldNow();
			// End of the newcomer period: the value LogicTool.GetTaday gives for now, plus
			// m_NewHandLastTime days in seconds; with the default of 7 that adds 604800.
			int endTime = LogicTool.GetTaday(now) + m_NewHandLastTime * 24 * 60
					* 60;
			m_Kernel.SetInt(player, PropertyIndex.AddLoginEndTime, endTime);
			//新手完成的时候判断是否可以设置累计登录
			m_AdultSystem.LoadPlayerAddDayRewardInfo(player);
			// Finishing the rookie line counts as one extra accumulated login, after the adult
			// system has loaded the player's reward info.
			int AddLoginCount = m_Kernel.QueryInt(player, PropertyIndex.AddLoginCount);
			AddLoginCount = AddLoginCount + 1;
			m_Kernel.SetInt(player, PropertyIndex.AddLoginCount, AddLoginCount);
			m_AdultSystem.UpdateAddLoginCount(player, AddLoginCount);
		}
		// 判断是否有后续任务
		boolean isSet = true;
		int nextTaskID = task.NextTaskID;
		Task nextTask = TaskSystem.m_This.GetTask(nextTaskID);
		if (nextTaskID > 0 && nextTask != null) {
			if (nextTask.AutoAcceptTask == 1) {
				VarList AcceptVar = new VarList();
				AcceptVar.AddInt(0);
				if (TaskSystem.m_This.TestAcceptTask(player, nextTaskID,
						AcceptVar, FIXEDNESSID_INIT.FIXEDNESSID_INIT())) {
					OnAcceptTask(player, nextTaskID);
					isSet = false;
				}
			}
		}
		// When the next task is not auto-accepted, its ID, which may be 0, is stored for later
		// use.
		if (isSet) {
			m_Kernel.SetInt(player, PropertyIndex.NextRookieTaskId,
					task.NextTaskID);
		}
		return 1;
	}

	/**
	 * 接取第一个主城任务
	 */
	public static void AcceptFristMainTask(FIXEDNESSID self, int taskID) {
		// Triggers client command 71 with argument 2019 only for listed tasks and only when
		// IsCompleteRookieTask is 2.
		if (m_FristMainTaskList.contains(taskID)) {
			int CompleteRookieTask = m_Kernel.QueryInt(self,
					PropertyIndex.IsCompleteRookieTask);
			if (CompleteRookieTask == 2) {
				// 触发自动寻路
				VarList msg = new VarList();
				msg.AddInt(2019);
				m_Kernel.Command(self, 71, msg);
			}
		}
	}

	// 接取任务
	public static int OnAcceptTask(FIXEDNESSID player, int taskID) {
		// Returns 0 only for an unknown task; whether TryAcceptTask accepts it does not change the
		// 1 returned.
		Task task = TaskSystem.m_This.GetTask(taskID);
		if (task == null) {
			return 0;
		}
		VarList var = new VarList();
		var.AddInt(0);
		if (TaskSystem.m_This.TryAcceptTask(player, taskID, var,
				FIXEDNESSID_INIT.FIXEDNESSID_INIT())) {
		}
		return 1;
	}

	/**
	 * Any nonzero value, including 1 and 2, counts as complete.
	 */
	public boolean IsCompleteRookieTask(FIXEDNESSID self) {
		// 检查新手主线是否提交完成
		if (m_Kernel.QueryInt(self, PropertyIndex.IsCompleteRookieTask) == 0) {
			return false;
		}
		return true;
	}

	public static boolean IsFristMainTask(FIXEDNESSID self, int taskID) {
		// 是否是第一个主城任务
		return m_FristMainTaskList.contains(taskID);
	}

	boolean LoadResource() {
		// 各阵营的第一个和最后一个新手任务
		m_AllHomeRookieTaskList.add(HomeRookieLeadFristTaskID);
		m_AllHomeRookieTaskList.add(60002);
		m_AllHomeRookieTaskList.add(HomeRookieLeadLastTaskID);
		// Nation-to-task tables: each nation's chain starts at one ID and ends 15 higher, for
		// example 90000 to 90015 for nation 0.
		m_NationFirstTask.put(0, 90000);
		m_NationFirstTask.put(1, 91000);
		m_NationFirstTask.put(2, 94000);
		m_NationFirstTask.put(3, 93000);
		m_NationFirstTask.put(4, 92000);

		m_NationLastTask.put(0, 90015);
		m_NationLastTask.put(1, 91015);
		m_NationLastTask.put(2, 94015);
		m_NationLastTask.put(3, 93015);
		m_NationLastTask.put(4, 92015);
		// 读取 LastTime.ini文件
		String workpath = m_Kernel.GetWorkPath();
		String lastTimeIniPath = workpath + "/Resource/active/LastTime.ini";
		Ini LastTimeIni = new Ini(lastTimeIniPath);
		if (!LastTimeIni.LoadIniFile()) {
			m_Kernel.Trace(lastTimeIniPath + " load err!!");
			return false;
		} else {
			// A value that is not a number makes parseInt throw NumberFormatException, and a file
			// that fails to load makes Initialize return false.
			m_NewHandLastTime = Integer.parseInt(LastTimeIni.GetKeyValue(
					"LastTime", "NewHandLastTime", "7"));
		}
		return true;
	}
}
