/*
 * Resets a player's daily counters at most once per game day, using DayGoalDate to remember the
 * last day the reset ran.
 */
package com.d2.serv.game.TaskModule;

import com.d2.serv.game.Interface.IDayGoalSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PropertyIndex;

/**
 * 每日目标: 新的一天第一次检测时清零玩家的每日计数, 以及由它们算出的月签到状态 ReachStatus(每天可签到一次)
 */
public class DayGoalSystem extends BaseModule implements IDayGoalSystem
{
	@Override
	public void TestClear(FIXEDNESSID player)
	{
		int today = LogicTool.GetTaday(m_Kernel.GetGameWorldNow());
		// On the same day this returns at once, so repeated calls have no effect.
		if (m_Kernel.QueryInt(player, PropertyIndex.DayGoalDate) == today)
		{
			return;
		}
		// Any differing date counts as a new day, including the first call while the date is still
		// unset.
		m_Kernel.SetInt(player, PropertyIndex.DayGoalDate, today);
		// A new daily counter must be added to this list to be reset.
		int[] counts = { PropertyIndex.SGateCount, PropertyIndex.AtkTigerCount, PropertyIndex.OutSearchCurrCount,
				PropertyIndex.EntryTollGateSceneTimes, PropertyIndex.CompeteCurrCount, PropertyIndex.CompletedDayTaskNum,
				PropertyIndex.CompeteFightFriendCount, PropertyIndex.FightFiendCount, PropertyIndex.ReachStatus };
		for (int prop : counts)
		{
			m_Kernel.SetInt(player, prop, 0);
		}
	}
}
