/*
 * Fight and scene tests that start a new server before each test, with System.err captured in
 * m_Err so the 302 log lines can be searched. Ann logs in under nation 0 into scene 1001, and her
 * Attack, Defense and HP are set by name through GameKernel.PropertyIndex. OnMsg is a static
 * callback that the kernel calls by class and method name; it records "Name:args" in s_Msgs, which
 * is why s_Msgs and k are static. Npc looks up an npc of a config in scene 1001.
 */
package com.d2.serv.game.FightModule;

import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.ItemModule.PackSystem;
import com.d2.serv.game.Public.Fight;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.SceneModule.SceneSystem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 攻击 npc 和战斗规则, 通过 GameServer.Start 和控制台; Ann(国家 0)的战斗属性在每个测试开始时设为 攻击 20, 防御 10, HP 200。
 */
public class FightTest
{
	/**
	 * Kept between tests, so each test that reads it clears it first.
	 */
	static final List<String> s_Msgs = new ArrayList<String>();
	static GameKernel k;
	GameServer m_Server;
	FIXEDNESSID ann;
	ByteArrayOutputStream m_Out = new ByteArrayOutputStream();
	ByteArrayOutputStream m_Err = new ByteArrayOutputStream();
	/**
	 * Saved when the object is made, before Start swaps System.err, so Stop can put it back.
	 */
	PrintStream m_OldErr = System.err;

	public static int OnMsg(FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		s_Msgs.add(k.QueryString(self, GameKernel.PropertyIndex("Name")) + ":" + args.varToString());
		// 1 is returned to the kernel for every recorded message.
		return 1;
	}

	@BeforeEach
	void Start()
	{
		// Swapped before Start so that every log line of this server lands in m_Err.
		System.setErr(new PrintStream(m_Err, true));
		m_Server = GameServer.Start(".", new PrintStream(m_Out, true));
		k = m_Server.GetKernel();
		m_Server.Execute("login Ann 0");
		ann = k.FindPlayer("Ann");
		Set(ann, "Attack", 20, "Defense", 10, "HP", 200);
	}

	@AfterEach
	void Stop()
	{
		m_Server.Stop();
		System.setErr(m_OldErr);
	}

	String Run(String line)
	{
		// Earlier output is kept in m_Out; only the part from this line on is returned.
		int from = m_Out.size();
		m_Server.Execute(line);
		return m_Out.toString().substring(from);
	}

	void Set(FIXEDNESSID obj, Object... v)
	{
		k.Call(() ->
		{
			// Takes name and value pairs; an odd-length list throws ArrayIndexOutOfBoundsException
			// on the last name.
			for (int i = 0; i < v.length; i += 2)
				k.SetInt(obj, GameKernel.PropertyIndex((String) v[i]), (Integer) v[i + 1]);
			return null;
		});
	}

	int Q(FIXEDNESSID obj, String prop)
	{
		return k.QueryInt(obj, GameKernel.PropertyIndex(prop));
	}

	FIXEDNESSID Npc(String config)
	{
		return ((SceneSystem) k.FindModule("SceneSystem")).FindNpc(1001, config);
	}

	// 普通 npc 和它的两个兄弟一起出战, Ann 的 HP 下降; npc 的 HP 不带到下一次攻击: Bob 再打也是一场战斗
	@Test
	void NormalNpcWithBrothers()
	{
		assertEquals(1001, Q(ann, "LogicSceneID"));
		FIXEDNESSID npc = Npc("n800001");
		assertEquals(2, k.GetRecordRows(npc, GameKernel.RecordIndex("BrotherObjRec")));
		m_Server.Execute("select Ann npc n800001");
		// Against n800001 and its two brothers, Ann's HP goes from 200 to 95; the npcs' HP stays
		// at 60 and 40, and Bob, set to the same stats, also ends at 95.
		assertEquals(95, Q(ann, "HP"));
		assertEquals(60, Q(npc, "HP"));
		assertEquals(40, Q(Npc("n800002"), "HP"));
		m_Server.Execute("login Bob 0");
		FIXEDNESSID bob = k.FindPlayer("Bob");
		Set(bob, "Attack", 20, "Defense", 10, "HP", 200);
		m_Server.Execute("select Bob npc n800001");
		assertEquals(95, Q(bob, "HP"));
	}

	// boss 按 Ann 的等级选 LevelAttackRec 的行: 10 级打 n800011 获胜, 11 级打 n800012 落败(HP 0, 状态 2), 各记日志 302;
	// HP 为 0 后不能再战
	@Test
	void BossLevelRows()
	{
		FIXEDNESSID boss = Npc("n800004");
		Set(ann, "Level", 10);
		m_Server.Execute("select Ann npc n800004");
		assertEquals(160, Q(ann, "HP"));
		assertEquals(500, Q(boss, "HP"));
		// At Level 10 Ann wins with 160 HP left and the log line ends with 1; at Level 11 she
		// loses, with HP 0, State 2 and a 0 in the log.
		assertTrue(m_Err.toString().contains(" 302 n800004 10 1 "));
		Set(ann, "Level", 11);
		m_Server.Execute("select Ann npc n800004");
		assertEquals(0, Q(ann, "HP"));
		assertEquals(2, Q(ann, "State"));
		assertTrue(m_Err.toString().contains(" 302 n800004 11 0 "));
		int len = m_Err.size();
		m_Server.Execute("select Ann npc n800004");
		// With HP 0 the third attack writes nothing to m_Err.
		assertEquals(len, m_Err.size());
		// 等级高于所有行: 没有战斗配置出战, 日志照样记下 boss
		Set(ann, "Level", 1000, "HP", 200);
		m_Server.Execute("select Ann npc n800004");
		// Level 1000 is above every row, yet the log line for the boss is still written.
		assertTrue(m_Err.toString().contains(" 302 n800004 1000 "));
	}

	// 任务 boss: 新手任务 90001 接取期间(它的子任务以 n800005 为目标)每次攻击都开战, 之前和提交之后拒绝(FeedBack_Common_124)
	@Test
	void TaskBossNeedsTask()
	{
		assertEquals("Ann sysinfo 2 FeedBack_Common_124\n", Run("select Ann npc n800005"));
		assertEquals(200, Q(ann, "HP"));
		m_Server.Execute("custom Ann 11 90000");
		assertEquals("", Run("select Ann npc n800005"));
		// Each fight while the task is held costs Ann 90 HP: 200 to 110 to 20.
		assertEquals(110, Q(ann, "HP"));
		Run("select Ann npc n800005");
		assertEquals(20, Q(ann, "HP"));
		m_Server.Execute("custom Ann 11 90001");
		assertEquals("Ann sysinfo 2 FeedBack_Common_124\n", Run("select Ann npc n800005"));
	}

	// 门票 boss: 先检测每日次数并清零每日计数(新的一天), 有道具时扣一次每日次数, 计入 FightFiendCount, 用掉一个 i148018;
	// 没有道具时弹出消息框(道具名, npc 名), 不扣次数也不计数
	@Test
	void TicketBossUsesItem()
	{
		FIXEDNESSID npc = Npc("n800006");
		Set(ann, "FightFiendCount", 7);
		assertEquals("Ann msgbox 0 SpringAttackBossHint BossTicket,NpcName_800006\n", Run("select Ann npc n800006"));
		// Without a ticket the msgbox shows, yet FightFiendCount is still reset from 7 to 0.
		assertEquals(0, Q(ann, "FightFiendCount"));
		assertEquals(100, Q(npc, "HP"));
		PackSystem pack = (PackSystem) k.FindModule("PackSystem");
		k.Call(() -> pack.PlacePackItemList(ann, new ArrayList<PlaceItemInfo>(List.of(new PlaceItemInfo("i148018", 5)))));
		assertEquals("", Run("select Ann npc n800006"));
		assertEquals(4, (int) k.Call(() -> pack.GetPackItemCount(ann, "i148018")));
		assertEquals(1, Q(ann, "FightFiendCount"));
		assertEquals(100, Q(npc, "HP"));
		// One ticket fight: tickets go from 5 to 4, FightFiendCount becomes 1 and Ann loses 80 HP,
		// 200 to 120 and then 40.
		assertEquals(120, Q(ann, "HP"));
		Run("select Ann npc n800006");
		assertEquals(40, Q(ann, "HP"));
		Set(ann, "HP", 200);
		assertEquals("", Run("select Ann npc n800006"));
		// The fourth attack of the day is refused with lg_SustainItem_CD, leaving 2 tickets and a
		// count of 3.
		assertEquals("Ann msgbox 0 lg_SustainItem_CD\n", Run("select Ann npc n800006"));
		assertEquals(2, (int) k.Call(() -> pack.GetPackItemCount(ann, "i148018")));
		assertEquals(3, Q(ann, "FightFiendCount"));
	}

	// 在队伍中的玩家不能攻击
	@Test
	void TeamRefused()
	{
		k.Call(() ->
		{
			VarList row = new VarList();
			row.AddString("Bob");
			// A single name in TeamRec is enough for the attack to be refused with no HP change.
			return k.AddRecordRows(ann, GameKernel.RecordIndex("TeamRec"), -1, row);
		});
		m_Server.Execute("select Ann npc n800001");
		assertEquals(60, Q(Npc("n800001"), "HP"));
		assertEquals(200, Q(ann, "HP"));
	}

	// 规则: 双方按攻击减防御轮流出手, 攻方的 HP 下降(输了为 0), npc 的 HP 不写回; 胜负由属性决定
	@Test
	void FightRules()
	{
		FightSystem fight = (FightSystem) k.FindModule("FightSystem");
		FIXEDNESSID npc = k.Call(() -> k.Create("n800001"));
		Set(ann, "Attack", 25, "Defense", 5, "HP", 100);
		k.Call(() ->
		{
			fight.Fight(new FIXEDNESSID[] { ann }, new FIXEDNESSID[] { npc });
			return null;
		});
		// With Attack 25, Defense 5 and HP 100, Ann ends at 60 and the npc's HP reads 60 again;
		// from HP 30 she loses, drops to 0, and CanFight then returns false.
		assertEquals(60, Q(ann, "HP"));
		assertEquals(60, Q(npc, "HP"));
		Set(ann, "HP", 30);
		k.Call(() ->
		{
			fight.Fight(new FIXEDNESSID[] { ann }, new FIXEDNESSID[] { npc });
			return null;
		});
		assertEquals(0, Q(ann, "HP"));
		assertFalse(fight.CanFight(ann, 1));
	}

	// 战斗配置一方(null 项不出战): 返回胜负; 带参数时结果以 fight domain 的 OnDomainMessage 报告, self 为攻方
	@Test
	void FightConfigsReportResult()
	{
		FightSystem fight = (FightSystem) k.FindModule("FightSystem");
		s_Msgs.clear();
		k.Call(() ->
		{
			// OnMsg is registered for GameWorld's OnDomainMessage, so the fight report below
			// reaches s_Msgs.
			k.AddCallBack("GameWorld", "OnDomainMessage", 3, FightTest.class, "OnMsg");
			return null;
		});
		Fight[] other = { null, new Fight(k, "n800011") };
		// The null entry is skipped, n800011 alone fights, and Ann wins with the same 160 HP as
		// the Level 10 boss row.
		assertEquals(1, (int) k.Call(() -> fight.Fight(new FIXEDNESSID[] { ann }, other, 1, null)));
		assertEquals(160, Q(ann, "HP"));
		VarList args = new VarList();
		args.AddInt(7);
		args.AddInt(100);
		args.AddString("n800011");
		Fight[] strong = { new Fight(k, "n800012") };
		assertEquals(0, (int) k.Call(() -> fight.Fight(new FIXEDNESSID[] { ann }, strong, 58, args)));
		m_Server.Execute("");
		assertTrue(DomainDefine.SERVER_FIGHT >= 0);
		// The report has the fight domain, 0, "fight" with the sequence number, the 58 passed in,
		// a 0 for the loss, then the names and fields, and ends with the caller's arguments 7, 100
		// and n800011.
		assertEquals(List.of("Ann:" + DomainDefine.SERVER_FIGHT + ",0,fight" + FightSystem.m_FightSeq + ",58,0,0,999,Ann,n800012,1,1,7,100,n800011"), s_Msgs);
	}

	// 场景: 各国主城; SwitchScene 不进未知场景, HP 为 0 时不动; SwitchSceneUnCheck 直接进入(OnEntry); 下线回主城
	@Test
	void Scenes()
	{
		SceneSystem scene = (SceneSystem) k.FindModule("SceneSystem");
		assertEquals(1002, scene.GetHomeSceneId(1));
		// Nation 1's home scene is 1002; unknown nation 7 gives -1.
		assertEquals(-1, scene.GetHomeSceneId(7));
		s_Msgs.clear();
		k.Call(() ->
		{
			k.AddCallBack("Player", "OnEntry", 3, FightTest.class, "OnMsg");
			scene.SwitchScene(ann, 5555);
			k.SetInt(ann, GameKernel.PropertyIndex("HP"), 0);
			scene.SwitchScene(ann, 9001);
			return null;
		});
		// Neither the move to unknown scene 5555 nor the move at HP 0 changes LogicSceneID.
		assertEquals(1001, Q(ann, "LogicSceneID"));
		k.Call(() ->
		{
			scene.SwitchSceneUnCheck(ann, 9001);
			return null;
		});
		assertEquals(9001, Q(ann, "LogicSceneID"));
		// SwitchSceneUnCheck enters 9001 at HP 0 and fires OnEntry once, with empty arguments.
		assertEquals(List.of("Ann:"), s_Msgs);
		k.Call(() ->
		{
			scene.OfflineGoHome(ann);
			return null;
		});
		assertEquals(1001, Q(ann, "LogicSceneID"));
	}
}
