/*
 * Handles a player selecting an NPC: the select callback first gates the attack through CanAttack
 * and then starts a fight against the NPC group. CanAttack checks fight eligibility, task-boss
 * permission and team membership. For ticket bosses it also checks the item use cooldown and the
 * required item, consuming one item when the attack goes ahead. OnNpcSelect builds the attacking
 * side and the defending side, and chooses a level-based fight setup when any boss target has
 * LevelAttackRec rows. All module references are static and set by Initialize, so it must run
 * before ThreadInitialize registers the callback and before that callback can fire.
 */
package com.d2.serv.game.FightModule;

import com.d2.serv.game.Interface.IAttackSystem;
import com.d2.serv.game.Interface.IDayGoalSystem;
import com.d2.serv.game.Interface.IFightSystem;
import com.d2.serv.game.Interface.IItemBaseSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IStateSystem;
import com.d2.serv.game.Interface.ITaskSystem;
import com.d2.serv.game.Interface.ITeamSystem;
import com.d2.serv.game.ItemModule.ItemBaseSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.Fight;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

// 攻击判定模块
public class AttackSystem implements IAttackSystem {

	static IKernel m_Kernel = null;
	static IFightSystem m_FightSystem = null;
	static ITaskSystem m_TaskSystem = null;
	/**
	 * Lets the static callback reach the instance method CanAttack; it is null until Initialize
	 * runs.
	 */
	static AttackSystem m_This = null;
	static ITeamSystem m_TeamSystem = null;
	static IPackSystem m_PackSystem = null;
	static IStateSystem m_StateSystem = null;
	static IItemBaseSystem m_ItemBaseSystem = null;
	static IDayGoalSystem m_DayGoalSystem = null;

	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		m_FightSystem = (IFightSystem) m_Kernel.FindModule("FightSystem");
		m_TaskSystem = (ITaskSystem) m_Kernel.FindModule("TaskSystem");
		m_TeamSystem = (ITeamSystem) m_Kernel.FindModule("TeamSystem");
		m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");
		m_StateSystem = (IStateSystem) m_Kernel.FindModule("StateSystem");
		m_ItemBaseSystem = (ItemBaseSystem) m_Kernel.FindModule("ItemBaseSystem");
		m_DayGoalSystem = (IDayGoalSystem) m_Kernel.FindModule("DayGoalSystem");
		m_This = this;

		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {

		// The handler is given as a class plus a method name string, so OnNpcSelect must keep this
		// exact name and signature.
		m_Kernel.AddCallBack("NormalNpc", "OnSelect", 3, getClass(), "OnNpcSelect");

		return true;
	}

	public boolean Destroy() {
		return false;
	}

	public boolean CanAttack(FIXEDNESSID npc, FIXEDNESSID player) {
		if (!m_FightSystem.CanFight(player, 1))
			return false;
		int npcType = m_Kernel.GetClassIndex(npc);

		// 做个是否能够攻击的判定
		if (m_Kernel.IsClass(npc, ClassIndex.CLASS_TASKBOSSNPC)) {
			if (!m_TaskSystem.CanAttackTaskBossNpc(player, npc)) {
				m_Kernel.SysInfo(player, 2, "FeedBack_Common_124", null);
				return false;
			}
		}

		// Any player in a team is refused here, after the task-boss check has already run.
		if (m_TeamSystem.IsInTeam(player))
			return false;
		if (npcType == ClassIndex.CLASS_TICKETBOSSNPC) {
			String NeedItemId = m_Kernel.QueryString(npc, PropertyIndex.AttackItemConfig);
			String strid = "FeedBack_Common_091";
			// This one item id swaps the default shortage message for its own message key.
			if(NeedItemId.equals("i148018")) strid = "SpringAttackBossHint";
			int ItemCount = m_PackSystem.GetPackItemCount(player, NeedItemId);
			// 物品使用CD检测(只检测, 攻击成立时才扣次数)
			int cdType = m_Kernel.QueryConfigInt(NeedItemId, PropertyIndex.UseCDTimeType);
			// A last argument of 0 only queries the cooldown; a false result blocks the attack
			// before the item count matters.
			if (!m_ItemBaseSystem.IsInUseCDTime(player, cdType, 0)) {
				m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_CD", null, null);
				return false;
			}
			
			//检测每日目标--打怪次数
			m_DayGoalSystem.TestClear(player);
			
			if (ItemCount >= 1) {
				// The same call with last argument 1 is made only once the item is confirmed, so
				// the cooldown starts only for an attack that proceeds.
				m_ItemBaseSystem.IsInUseCDTime(player, cdType, 1);
				// 记录一下打怪统计
				int FiendCount = m_Kernel.QueryInt(player, PropertyIndex.FightFiendCount);
				FiendCount = FiendCount + 1;
				m_Kernel.SetInt(player, PropertyIndex.FightFiendCount, FiendCount);
				// LOG档
				if(m_Kernel.QueryConfigInt(NeedItemId,PropertyIndex.ItemIsAppendLog)>0)
				   m_Kernel.SavePlayerLog(player, LogDefine.LOG_TYPE_USEITEM, NeedItemId,
						   String.valueOf(m_Kernel.QueryInt(player, PropertyIndex.Level)), "","",m_Kernel.GetUID(player),""); 
				
				// One item is removed per successful attack; on this path true is returned
				// straight away, with nothing further checked.
				m_PackSystem.RemoveItemCount(player, NeedItemId, 1);
				return true;
			}
			String itemName = m_Kernel.QueryConfigString(NeedItemId, PropertyIndex.ItemName);
			String npcName = m_Kernel.QueryString(npc, PropertyIndex.Name);
			VarList svar = new VarList();
			svar.AddString(itemName);
			svar.AddString(npcName);
			// The message gets the item name and the NPC name as two string arguments, in that
			// order.
			m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, strid, svar, null);
			return false;
		}

		return true;
	}

	/**
	 * Always returns 1, whether the attack was refused or fought.
	 */
	public static int OnNpcSelect(FIXEDNESSID npc, FIXEDNESSID player, VarList args) {
		if (!m_Kernel.Exists(player))
			return 1;
		if (!m_This.CanAttack(npc, player))
			return 1;

		FIXEDNESSID[] selfobj = null;
		VarList member = m_TeamSystem.GetMemberBySeq(player);
		// With team members, the attackers are exactly the members GetMemberBySeq returns, in its
		// order; otherwise the player fights alone.
		if (member != null && member.Size() > 0) {
			selfobj = new FIXEDNESSID[member.Size()];
			for (int i = 0; i < member.Size(); i++) {
				selfobj[i] = member.ObjectValue(i);
			}
		} else {
			selfobj = new FIXEDNESSID[1];
			selfobj[0] = player;

		}

		// 他被打了
		int levelatkflag = 0;
		FIXEDNESSID[] targetobj = null;
		if (m_Kernel.IsClass(npc, ClassIndex.CLASS_NORMALNPC)) {
			int rows = m_Kernel.GetRecordRows(npc, RecordIndex.BrotherObjRec);
			if (rows > 0) {
				// Slot 0 holds the selected NPC and slots 1 to rows hold the objects from column 0
				// of BrotherObjRec.
				targetobj = new FIXEDNESSID[rows + 1];
				targetobj[0] = npc;
				if (m_Kernel.IsClass(npc, ClassIndex.CLASS_BOSSNPC))
					if (m_Kernel.GetRecordRows(npc, RecordIndex.LevelAttackRec) > 0)
						levelatkflag = 1;
				for (int i = 0; i < rows; i++) {
					targetobj[i + 1] = m_Kernel.QueryRecordObject(npc, RecordIndex.BrotherObjRec, i, 0);
					if (m_Kernel.IsClass(targetobj[i + 1], ClassIndex.CLASS_BOSSNPC))
						if (m_Kernel.GetRecordRows(targetobj[i + 1], RecordIndex.LevelAttackRec) > 0)
							levelatkflag = 1;
				}
			} else {
				targetobj = new FIXEDNESSID[1];
				targetobj[0] = npc;
				if (m_Kernel.IsClass(npc, ClassIndex.CLASS_BOSSNPC))
					if (m_Kernel.GetRecordRows(npc, RecordIndex.LevelAttackRec) > 0)
						levelatkflag = 1;
			}
		} else {
			targetobj = new FIXEDNESSID[1];
			targetobj[0] = npc;
			if (m_Kernel.IsClass(npc, ClassIndex.CLASS_BOSSNPC))
				if (m_Kernel.GetRecordRows(npc, RecordIndex.LevelAttackRec) > 0)
					levelatkflag = 1;
		}

		// The flag is set if any boss in the group has at least one LevelAttackRec row.
		if (levelatkflag == 1) {
			// A slot stays null for a target that is not a boss or has no matching row.
			Fight[] fights = new Fight[targetobj.length];
			int level = m_Kernel.QueryInt(player, PropertyIndex.Level);
			
			for (int i = 0; i < targetobj.length; i++) {
				int rows = m_Kernel.GetRecordRows(targetobj[i], RecordIndex.LevelAttackRec);
				if (m_Kernel.IsClass(targetobj[i], ClassIndex.CLASS_BOSSNPC)) {
					if (rows > 0) {
						for (int j = 0; j < rows; j++) {
							// Picks the first row where the level is at most column 0 or column 1.
							// Example: with rows (10,20,"a") and (30,40,"b") and level 25, row 0
							// fails both tests and row 1 matches on 30, so "b" is used.
							if (level <= m_Kernel.QueryRecordInt(targetobj[i], RecordIndex.LevelAttackRec, j, 0)) {
								fights[i] = new Fight(m_Kernel, m_Kernel.QueryRecordString(targetobj[i], RecordIndex.LevelAttackRec, j, 2));
								fights[i].TaskConfig = m_Kernel.GetConfig(targetobj[i]);
								break;
							} else if (level <= m_Kernel.QueryRecordInt(targetobj[i], RecordIndex.LevelAttackRec, j, 1)) {
								fights[i] = new Fight(m_Kernel, m_Kernel.QueryRecordString(targetobj[i], RecordIndex.LevelAttackRec, j, 2));
								fights[i].TaskConfig = m_Kernel.GetConfig(targetobj[i]);
								break;
							}
						}
					}
				}
			}
			int win = m_FightSystem.Fight(selfobj, fights, 1, null);
			// After a fight where win is 0, only attackers at 0 HP or below are moved to state 2.
			if (win == 0) {
				for (int i = 0; i < selfobj.length; i++)
					if (m_Kernel.QueryInt(selfobj[i], PropertyIndex.HP) <= 0)
						m_StateSystem.ChangeState(selfobj[i], 2);
			}
			// The log records the config of targetobj[0], the selected NPC, plus the player level
			// and the fight result.
			m_Kernel.SavePlayerLog(player, LogDefine.LOG_TYPE_FIGHTNPC, m_Kernel.GetConfig(targetobj[0]), String.valueOf(level), String.valueOf(win), "", "", "");
		} else {
			// Without level rows, the plain overload fights the raw target objects.
			m_FightSystem.Fight(selfobj, targetobj);
		}

		return 1;
	}
}
