package com.d2.serv.game.TailBeastModule;

import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.pubdata.MixInfo.ReachInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tail beast arena (game side) and its activity on the tollGate domain, through the console.
 * TailBeastCfg.ini opens the activity on Tuesdays, Thursdays and Saturdays 20:00-21:30, checked at each full hour.
 */
public class TailBeastTest
{
	/** Tuesday 2030-01-01 19:59:50: the 20:00 check opens the activity */
	static final int TUE = LogicTool.StringToTime("2030-1-1 19:59:50");
	GameServer m_Server;
	GameKernel k;
	ByteArrayOutputStream m_Out = new ByteArrayOutputStream();

	@BeforeEach
	void Start()
	{
		// The loaders append to these statics at each start: empty them, as a new process has them
		// (ReachInfo's month lists: past some starts in one JVM its draw weights round to 0 and the draw never ends)
		for (List<?> list : List.of(TailBeastSystem.m_ShapeList, TailBeastSystem.m_SuitItemList, TailBeastSystem.m_Top3RewardItems,
				TailBeastSystem.m_Top4_10RewardItems, TailBeastSystem.m_Top11_20RewardItems))
			list.clear();
		for (Map<?, ?> map : List.of(ReachInfo.m_SpecialChangeItemMap, ReachInfo.m_RanDomItem1Map, ReachInfo.m_RanDomItem2Map))
			map.clear();
		GameClock.Set(TUE);
		m_Server = GameServer.Start(".", new PrintStream(m_Out, true));
		k = m_Server.GetKernel();
	}

	@AfterEach
	void Stop()
	{
		m_Server.Stop();
		GameClock.Reset();
	}

	/** Output of the console lines */
	String Run(String... lines)
	{
		int from = m_Out.size();
		for (String line : lines)
			m_Server.Execute(line);
		return m_Out.toString().substring(from);
	}

	/** The lines send nothing to a player (world notices of other modules' timers aside) */
	boolean Quiet(String... lines)
	{
		return Run(lines).lines().allMatch(line -> line.startsWith("world "));
	}

	/** Advances the clock, fires the due heartbeats */
	String Pass(int seconds)
	{
		int from = m_Out.size();
		GameClock.Advance(seconds);
		Run("");
		return m_Out.toString().substring(from);
	}

	/** The 20:00 check opens the activity, a second later groups 1-3 enter */
	String Open()
	{
		return Pass(15) + Pass(1);
	}

	FIXEDNESSID P(String name)
	{
		return k.FindPlayer(name);
	}

	int Get(String name, int prop)
	{
		return k.Call(() -> k.QueryInt(P(name), prop));
	}

	/** Runs on the game thread */
	void Do(Runnable r)
	{
		k.Call(() ->
		{
			r.run();
			return null;
		});
	}

	void Set(String name, int prop, int value)
	{
		Do(() -> k.SetInt(P(name), prop, value));
	}

	void Give(String name, String config, int count)
	{
		k.Call(() -> ((IPackSystem) k.FindModule("PackSystem")).PlacePackItemList(P(name), new ArrayList<PlaceItemInfo>(List.of(new PlaceItemInfo(config, count)))));
	}

	void Gold(String name, int value)
	{
		Do(() -> ((ICapitalSystem) k.FindModule("CapitalSystem")).IncCapital(P(name), 2, value, 0, null));
	}

	@Test
	void ActivityOpensEntersAndClosesWithTheWeek()
	{
		Run("login Ann 0", "login Bob 1");
		assertTrue(Run("custom Ann 690").contains("Ann msgbox 0 Tail_Title_002"));
		String out = Open();
		assertTrue(out.contains("world sysinfo 5 TailStart"));
		assertTrue(out.contains("world sysinfo 3 Tail_Title_014 1,2,3"));
		assertTrue(Run("custom Ann 690").contains("Ann custom 322 3,1,200,1,600,2,200,1,600,3,200,1,600"));
		// entry 2 five minutes later, announced on channel 12; broadcasts of nation honour and beast info
		out = Pass(300);
		assertTrue(out.contains("world sysinfo 3 Tail_Title_014 4,5,6"));
		assertTrue(out.contains("Ann custom 329 6,4,4"));
		assertTrue(out.contains("Ann custom 324 0"));
		assertFalse(out.contains("Bob custom 329"));
		// five beasts dead (GM), the others' villages fall at the close: a win
		for (int g = 1; g <= 5; g++)
			Run("domain tollGate 77 " + g + " HP 0");
		out = Pass(7200);
		assertTrue(out.contains("Ann custom 329 5,6"));
		assertTrue(out.contains("world sysinfo 5 Tail_Title_007"));
		assertTrue(Run("custom Ann 704").contains("Ann custom 330 1,0,0"));
		assertTrue(Run("custom Ann 690").contains("Ann msgbox 0 Tail_Title_002"));
		// Thursday: no beast killed, a fail
		assertTrue(Pass(2 * 86400 - 7200).contains("world sysinfo 5 TailStart"));
		assertTrue(Pass(7200).contains("world sysinfo 5 Tail_Title_008"));
		assertTrue(Run("custom Ann 704").contains("Ann custom 330 1,1,0"));
		// the first check of the next week settles the week
		Pass(3 * 86400 + 7200);
		assertTrue(Run("custom Bob 704").contains("Bob custom 330 0,0,0"));
		// Tuesday, no defence: all nine villages have fallen by 20:46 and the round is settled as a fail at once;
		// the 21:05 check inside the window does not open it again, the check after the window settles nothing
		assertTrue(Pass(44 * 3600).contains("world sysinfo 5 TailStart"));
		for (int s : new int[] { 1, 300, 300, 1850 })
			Pass(s);
		assertTrue(Run("custom Ann 690").contains("world sysinfo 5 Tail_Title_008"));
		assertFalse(Pass(1200).contains("TailStart"));
		assertFalse(Pass(3600).contains("Tail_Title_008"));
		assertTrue(Run("custom Ann 704").contains("Ann custom 330 0,1,0"));
	}

	@Test
	void ArenaPromptEntryRecoveryAndGoingHome()
	{
		Run("login Ann 0");
		Set("Ann", PropertyIndex.IsCompleteRookieTask, 1);
		Run("logout Ann");
		Open();
		// heartbeat 30 prompts players who finished the rookie line, 5 s after login
		Run("login Ann", "login Bob 1");
		String out = Pass(5);
		assertTrue(out.contains("Ann msgbox 1 Tail_Title_004"));
		assertFalse(out.contains("Bob msgbox"));
		Run("msgbox Ann 1 1");
		assertEquals(9001, Get("Ann", PropertyIndex.LogicSceneID));
		// 690 opens the arena and starts the recovery CD; reopening within it costs 5 gold
		assertTrue(Run("custom Ann 690").contains("Ann custom 322 3,"));
		Run("custom Ann 695");
		assertTrue(Quiet("custom Ann 690"));
		Gold("Ann", 8);
		assertTrue(Run("custom Ann 690").contains("Ann sysinfo 1 TailGoldCost 5"));
		assertEquals(3, Get("Ann", PropertyIndex.Capital2));
		// going offline in the arena sends Ann home
		Run("logout Ann", "login Ann");
		assertEquals(1001, Get("Ann", PropertyIndex.LogicSceneID));
		// Bob loses to a difficulty-2 beast: replay, no win broadcast, out of channel 12; 702 sends him home at 0 HP
		Run("custom Bob 690");
		out = Run("custom Bob 691 1 1 2 0");
		assertTrue(out.contains("Bob custom 3 fight"));
		assertFalse(out.contains("329"));
		assertEquals(0, Get("Bob", PropertyIndex.HP));
		assertFalse(Run("custom Ann 690", "custom Ann 691 1 2 1 0").contains("Bob custom 329"));
		Run("custom Bob 702");
		assertEquals(1002, Get("Bob", PropertyIndex.LogicSceneID));
		// 698 heals: paid within the recovery CD (refused without gold), free after it
		Run("custom Bob 698");
		assertEquals(0, Get("Bob", PropertyIndex.HP));
		Pass(31);
		Run("custom Bob 698");
		assertEquals(Get("Bob", PropertyIndex.MaxHP), Get("Bob", PropertyIndex.HP));
	}

	@Test
	void ChallengeChecksFightsAndChangesShape()
	{
		Run("login Ann 0", "login Bob 1");
		Open();
		Run("custom Ann 690", "custom Bob 690");
		Give("Ann", "i990001", 12);
		// refused: 3 args, a type other than 1/2, a group not on the field, no such difficulty, 7 items (unit 5), more than held
		assertTrue(Quiet("custom Ann 691 1 1 1", "custom Ann 691 3 1 1 0", "custom Ann 691 1 9 1 0", "custom Ann 691 1 1 3 0",
				"custom Ann 691 1 1 1 7", "custom Ann 691 1 1 1 15"));
		// 5 items add 20 damage and 5 honour: 200 - 70
		String out = Run("custom Ann 691 1 1 1 5");
		assertTrue(out.contains("Ann custom 3 fight"));
		assertTrue(out.contains("Bob custom 329 1,Ann,1,15"));
		assertTrue(out.contains("Ann custom 322 3,1,130,1,600"));
		assertEquals(15, Get("Ann", PropertyIndex.TailWeekHonour));
		assertTrue(Run("custom Ann 697 1").contains("Ann custom 327 7,0"));
		// the fight CD: type 1 shows it, type 2 pays 10 gold, 700 resets it for 10 gold
		assertTrue(Run("custom Ann 691 1 1 1 0").contains("Ann msgbox 0 Tail_FightCD 60"));
		assertTrue(Quiet("custom Ann 700", "custom Ann 691 2 1 1 0"));
		Gold("Ann", 20);
		out = Run("custom Ann 691 2 1 1 0");
		assertTrue(out.contains("Ann sysinfo 1 TailGoldCost 10"));
		// 130 - 50 reaches 100: shape 2 for everyone on channel 12
		assertTrue(out.contains("Bob custom 329 7,1"));
		assertTrue(out.contains("world sysinfo 3 Tail_Title_017 1"));
		assertTrue(Run("custom Ann 700").contains("Ann sysinfo 1 TailGoldCost 10"));
		assertTrue(Run("custom Ann 691 1 1 1 0").contains("Ann custom 322 3,1,30,2,600"));
		Pass(60);
		out = Run("custom Ann 691 1 1 1 0");
		assertTrue(out.contains("Bob custom 329 8,1"));
		assertTrue(out.contains("world sysinfo 3 Tail_Title_015 1"));
		assertTrue(Run("custom Ann 691 1 1 1 0").contains("Ann msgbox 0 Tail_Title_005"));
		assertEquals(45, Get("Ann", PropertyIndex.TailWeekHonour));
		assertTrue(Run("custom Ann 704").contains("Ann custom 330 0,0,1"));
		// items count per unit: 10 baits (2 units of 5) add 2 x 20 damage and 2 x 5 honour (beast 1 back to 200 by GM)
		Run("domain tollGate 77 1 HP 200");
		Give("Ann", "i990001", 10);
		Pass(61);
		out = Run("custom Ann 691 1 1 1 10");
		assertTrue(out.contains("Bob custom 329 1,Ann,1,20"));
		assertTrue(out.contains("Ann custom 322 3,1,110,2,"));
	}

	@Test
	void VillageHpItemsDecayAndLimits()
	{
		Run("login Ann 0", "login Bob 1");
		Open();
		Run("custom Ann 690", "custom Bob 690");
		assertTrue(Quiet("custom Ann 694 1"));
		Give("Ann", "i990002", 5);
		// 9 s: every village loses 1 HP per 3 s (597), then group 1 gains 60, capped at 600
		Pass(9);
		String out = Run("custom Ann 694 1");
		assertTrue(out.contains("Bob custom 329 9,Ann,1,60,20"));
		assertTrue(out.contains("Bob custom 322 3,1,200,1,600,2,200,1,597,3,200,1,597"));
		assertTrue(out.contains("Ann custom 324 1,0,20"));
		Pass(9);
		Run("custom Ann 694 1");
		Pass(9);
		Run("custom Ann 694 1");
		assertEquals(60, Get("Ann", PropertyIndex.TailWeekHonour));
		assertEquals(60, Get("Ann", PropertyIndex.TailBeastHonour));
		// three uses per village; a fallen village takes none
		Pass(9);
		assertTrue(Run("custom Ann 694 1").contains("Ann msgbox 0 Tail_Title_006"));
		Run("domain tollGate 77 2 VillageHP 0");
		assertTrue(Run("custom Ann 694 2").contains("Ann msgbox 0 Tail_Title_003"));
		assertTrue(Run("custom Bob 690").contains("Bob custom 322 3,1,200,1,597,2,200,1,0,3,200,1,"));
	}

	@Test
	void QueriesRanksRewardsAndTheWeek()
	{
		Run("login Ann 0", "login Bob 1");
		int monday = Get("Ann", PropertyIndex.TailLastFightTime);
		assertEquals(LogicTool.GetWeekMonday(TUE), monday);
		// no win day yet: no reward
		assertTrue(Quiet("custom Ann 692"));
		Open();
		Run("custom Ann 690", "custom Bob 690", "custom Bob 691 1 2 1 0");
		// four wins kill beast 1; five minutes pass and groups 4-6 enter
		for (int i = 0; i < 5; i++)
		{
			Run("custom Ann 691 1 1 1 0");
			Pass(60);
		}
		for (int g = 2; g <= 5; g++)
			Run("domain tollGate 77 " + g + " HP 0");
		assertTrue(Pass(7200).contains("Tail_Title_007"));
		assertTrue(Run("custom Ann 704").contains("Ann custom 330 1,0,1"));
		// 692: experience 2700 x 1 kill / 27 for rank 1, once a week
		String out = Run("custom Ann 692", "custom Ann 692");
		assertTrue(out.contains("Ann sysinfo 1 Level_Sysinfo_100 100"));
		assertEquals(out.indexOf("Level_Sysinfo"), out.lastIndexOf("Level_Sysinfo"));
		assertEquals(2, Get("Ann", PropertyIndex.TailRewardFlag));
		// 696: the first query (then one a week) turns this week's heroes into last week's; 703 own rank; 699 pages of 15
		assertTrue(Run("custom Bob 696 1").contains("Bob custom 323 1,0,Ann,0,1"));
		for (int i = 0; i < 16; i++)
			Run("domain tollGate 78 P" + i + " 1 0 1 5 5");
		Run("custom Bob 703");
		assertEquals(2, Get("Bob", PropertyIndex.TailSelfRank));
		assertTrue(Run("custom Ann 699 1 0").contains("Ann custom 346 2,0,15,Ann,40,Bob,10,P0,5,"));
		assertTrue(Run("custom Ann 699 2 1").contains("Ann custom 328 2,1,3,P13,5,1,0,1,5,P14,5,1,0,1,5,P15,5,1,0,1,5"));
		assertTrue(Quiet("custom Ann 699 2 2", "custom Ann 699 2 -1", "custom Ann 699 2"));
		// 693 only on Sundays: type 2 gives rank 1 every top-3 item, once
		assertTrue(Quiet("custom Ann 693 2"));
		GameClock.Set(LogicTool.StringToTime("2030-1-6 12:00:00"));
		// type 1: Ann, nation 0's hero, picks a suit item and gets the title, once; the suit can be identified 4 times
		assertTrue(Quiet("custom Bob 693 1 i990011", "custom Ann 693 1 i990099"));
		assertTrue(Run("custom Ann 693 1 i990011").contains("Ann custom 331 2,i990011,i990003"));
		assertEquals(4, k.Call(() -> k.QueryInt(k.GetBoxItem(k.GetViewBox(P("Ann"), 2), 0), PropertyIndex.EquipIdentifyPropCount)));
		assertTrue(Run("custom Ann 693 2").contains("Ann custom 331 2,i990021,i990022"));
		assertTrue(Quiet("custom Ann 693 2", "custom Ann 693 1 i990012"));
		assertEquals(7, Get("Ann", PropertyIndex.TailRewardFlag));
		// the week data stays until 7 days after the Monday anchor, then honour, flags and rank are cleared
		GameClock.Set(monday + 7 * 86400 - 1);
		Run("custom Ann 704");
		assertEquals(7, Get("Ann", PropertyIndex.TailRewardFlag));
		GameClock.Set(monday + 7 * 86400 + 1);
		Run("custom Ann 704");
		assertEquals(0, Get("Ann", PropertyIndex.TailRewardFlag) + Get("Ann", PropertyIndex.TailWeekHonour) + Get("Ann", PropertyIndex.TailSelfRank));
		assertEquals(monday + 7 * 86400, Get("Ann", PropertyIndex.TailLastFightTime));
	}
}
