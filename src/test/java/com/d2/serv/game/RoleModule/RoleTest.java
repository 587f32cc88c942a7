/*
 * Checks levelling, attribute points, the skill tree, play-time bands and login gifts on one
 * server that runs for the whole class, starting at clock T0. Run sends console lines and returns
 * only the output since its previous call, tracked through mark. The other helpers read and write
 * a named player inside k.Call. Each test uses its own player, so state shared through the one
 * server does not collide. Tests set or advance GameClock, and Stop resets it after all of them.
 */
package com.d2.serv.game.RoleModule;

import static com.d2.serv.ServerTest.Args;
import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.game.Interface.ILevelSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 升级和属性点、技能树、防沉迷时间和登录礼包, 经由运行中的服务器和控制台 */
class RoleTest
{
	/**
	 * Parsed as local time by LogicTool.
	 */
	static final int T0 = LogicTool.StringToTime("2026-3-10 12:00:00");
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static GameServer s;
	static GameKernel k;

	@BeforeAll
	static void Start()
	{
		GameClock.Set(T0);
		// UTF-8 is used both here and in Run's toString, so mark counts characters of the same
		// decoding.
		s = GameServer.Start(".", new PrintStream(out, true, StandardCharsets.UTF_8));
		k = s.GetKernel();
	}

	@AfterAll
	static void Stop()
	{
		s.Stop();
		GameClock.Reset();
	}

	/** 运行控制台行, 返回上次以来的输出 */
	static String Run(String... lines)
	{
		for (String line : lines)
			s.Execute(line);
		String all = out.toString(StandardCharsets.UTF_8);
		String seen = all.substring(mark);
		mark = all.length();
		return seen;
	}

	/**
	 * Static and never reset, so the first Run of a test skips output left by earlier tests.
	 */
	static int mark;

	/** 时钟拨到 t, 在真实时间的一秒之初, 之后的几百毫秒内读到的时间不会多出一秒 */
	static void Clock(int t)
	{
		try
		{
			// Sleeps between 1 and 1000 ms; for example, at 12:00:00.250 it sleeps 750 ms.
			Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
		GameClock.Set(t);
	}

	/**
	 * Looks the player up by name inside k.Call and passes the id to f.
	 */
	static <T> T Call(String name, Function<FIXEDNESSID, T> f)
	{
		return k.Call(() -> f.apply(k.FindPlayer(name)));
	}

	static int Int(String name, String prop)
	{
		return Call(name, p -> k.QueryInt(p, GameKernel.PropertyIndex(prop)));
	}

	static void Set(String name, String prop, int value)
	{
		Call(name, p -> { k.SetInt(p, GameKernel.PropertyIndex(prop), value); return null; });
	}

	static int AddExp(String name, int exp)
	{
		return Call(name, p -> ((ILevelSystem) k.FindModule("LevelSystem")).AddExp(p, exp));
	}

	/** 表格 rec 第 col 列的值, 以 "," 连接 */
	static String Col(String name, String rec, int col)
	{
		return Call(name, p -> {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < k.GetRecordRows(p, GameKernel.RecordIndex(rec)); i++)
				b.append(i > 0 ? "," : "").append(k.QueryRecordInt(p, GameKernel.RecordIndex(rec), i, col));
			return b.toString();
		});
	}

	static int Sum(String csv)
	{
		int sum = 0;
		for (String v : csv.split(","))
			sum += Integer.parseInt(v);
		return sum;
	}

	/** 登录新玩家并升到 level 级 */
	static void Login(String name, int level)
	{
		// The trailing 1 is the nation.
		Run("login " + name + " 1");
		// 50 * level * (level - 1) is the total needed from level 1: 0 for level 1, 300 for level
		// 3, and 4500 for level 10, as LevelUpRunsCommandOne checks. Run() then drains the
		// level-up output.
		AddExp(name, 50 * level * (level - 1));
		Run();
	}

	@Test
	void LevelUpRunsCommandOne()
	{
		Run("login Ann 1");
		// 1 级到 10 级共需 4500 经验: 9 次副技能, 10 级学主技能 1001, 每级 5 点属性点
		assertEquals(4500, AddExp("Ann", 4500));
		String o = Run();
		assertTrue(o.contains("Ann sysinfo 1 Level_Sysinfo_100 4500"), o);
		assertTrue(o.contains("Ann sysinfo 1 Skill_Sysinfo_102 Skill_1001"), o);
		// Splitting on a text that occurs n times gives n + 1 parts, so this counts nine custom
		// 130 lines.
		assertEquals(9, o.split("Ann custom 130 ").length - 1, o);
		assertEquals(10, Int("Ann", "Level"));
		assertEquals(0, Int("Ann", "Exp"));
		// 45 points is 9 levels at 5 points each. UpSkillRec levels sum to 10: nine secondary
		// levels plus 1001 at level 1.
		assertEquals(45, Int("Ann", "PropertyPoint"));
		assertEquals(10, Sum(Col("Ann", "UpSkillRec", 1)));
		// 力量 10 + 9 级, 攻击 2 倍; MaxHP = 耐力 19 * 20
		assertEquals(19, Int("Ann", "Strength"));
		assertEquals(38, Int("Ann", "Attack"));
		assertEquals(380, Int("Ann", "MaxHP"));
		// 最高级 20: 多余的经验不计, 20 级主技能升到 2 级, 之后不再得经验
		assertEquals(14500, AddExp("Ann", 100000));
		assertTrue(Run().contains("Ann sysinfo 1 Skill_Sysinfo_103 Skill_1001"));
		assertEquals(20, Int("Ann", "Level"));
		assertEquals(95, Int("Ann", "PropertyPoint"));
		assertEquals(0, AddExp("Ann", 100));
		assertEquals("", Run());
	}

	@Test
	void ExpMultipliersAndDeduction()
	{
		Login("Cid", 1);
		ILevelSystem level = (ILevelSystem) k.FindModule("LevelSystem");
		Set("Cid", "ExpMul", 2);
		// ExpMul 2 doubles 30 to 60, and AddExpNoMul adds a plain 30, leaving 90.
		assertEquals(60, AddExp("Cid", 30));
		assertTrue((boolean) Call("Cid", p -> level.AddExpNoMul(p, 30)));
		assertEquals(90, Int("Cid", "Exp"));
		assertEquals(0, (int) Call("Cid", p -> level.AddExpWithOutHint(p, 0)));
		// Taking more than is held fails. Taking exactly 90 succeeds.
		assertFalse((boolean) Call("Cid", p -> level.DecExp(p, 91)));
		assertTrue((boolean) Call("Cid", p -> level.DecExp(p, 90)));
		// 普通战斗得表中 1 级的 10 经验, 其他战斗两倍, 不用经验倍数
		assertEquals(10, (int) Call("Cid", p -> level.AddExpByMul(p, 1, false)));
		assertEquals(20, (int) Call("Cid", p -> level.AddExpByMul(p, 0, false)));
	}

	@Test
	void AttributePoints()
	{
		Login("Dan", 3);
		// Level 3 gives 2 * 5 = 10 points.
		assertEquals(10, Int("Dan", "PropertyPoint"));
		// 146 加点: 力量 3, 敏捷 2; 超过剩余点数或负数拒绝
		Run("custom Dan 146 3 2 0", "custom Dan 146 6 0 0", "custom Dan 146 -1 2 0");
		// Only the first line is accepted: 5 points are spent, and each Strength point adds 100 to
		// StrengthAdd, lifting Strength from 12 to 15.
		assertEquals(5, Int("Dan", "PropertyPoint"));
		assertEquals(300, Int("Dan", "StrengthAdd"));
		assertEquals(15, Int("Dan", "Strength"));
		// 147 减点: 超过已加点数或类型不对拒绝
		Run("custom Dan 147 0 4", "custom Dan 147 3 1", "custom Dan 147 0 1");
		assertEquals(200, Int("Dan", "StrengthAdd"));
		assertEquals(6, Int("Dan", "PropertyPoint"));
		// 148 清点: 4 点 * 100 金钱, 付不起拒绝
		assertEquals("Dan sysinfo 1 Skill_Sysinfo_100 Common_Money0,4\n", Run("custom Dan 148"));
		assertEquals(200, Int("Dan", "AgilityAdd"));
		Set("Dan", "Capital0", 500);
		// Four points are added, costing 400, so 500 leaves 100. All points return, and Strength
		// is back to 12.
		Run("custom Dan 148");
		assertEquals(100, Int("Dan", "Capital0"));
		assertEquals(10, Int("Dan", "PropertyPoint"));
		assertEquals(0, Int("Dan", "StrengthAdd") + Int("Dan", "AgilityAdd"));
		assertEquals(12, Int("Dan", "Strength"));
		// 身上起作用的装备加同名属性, 被锁定(EquipEffect 0)的不加
		Call("Dan", p -> {
			for (int effect = 0; effect < 2; effect++)
			{
				FIXEDNESSID ring = k.CreateObject("EquipItem");
				k.SetInt(ring, PropertyIndex.Strength, 5);
				k.SetInt(ring, PropertyIndex.EquipEffect, effect);
				k.PlaceInBox(k.GetViewBox(p, 20), ring, effect);
			}
			return null;
		});
		// Spending one point recomputes Strength to 12 + 1 + 5 = 18, so only the ring with
		// EquipEffect 1 counts.
		Run("custom Dan 146 1 0 0");
		assertEquals(18, Int("Dan", "Strength"));
	}

	@Test
	void SkillTree()
	{
		Login("Eve", 10);
		// a: 等级最高的副技能(9 次分给 3 个技能, 至少 3 级), b: 另一个学到的副技能
		String[] ids = Col("Eve", "UpSkillRec", 0).split(","), lv = Col("Eve", "UpSkillRec", 1).split(",");
		// a is the highest-level secondary skill and best is its level; b is any other learned
		// secondary skill.
		int a = 0, b = 0, best = 0;
		for (int i = 0; i < ids.length; i++)
			if (!ids[i].equals("1001") && Integer.parseInt(lv[i]) > best)
			{
				best = Integer.parseInt(lv[i]);
				a = Integer.parseInt(ids[i]);
			}
		for (String id : ids)
			if (!id.equals("1001") && Integer.parseInt(id) != a)
				b = Integer.parseInt(id);
		// 主技能、没学的技能、格子 6 拒绝
		Run("custom Eve 152 1001 0 -1", "custom Eve 152 9999 0 -1", "custom Eve 152 " + a + " 6 -1");
		// All three refusals leave UseSkillRec's column 0 summing to 0.
		assertEquals(0, Sum(Col("Eve", "UseSkillRec", 0)));
		Run("custom Eve 152 " + a + " 1 -1", "custom Eve 152 " + b + " 0 -1", "custom Eve 152 " + a + " 0 1");
		assertEquals(a + "," + b, Col("Eve", "ActiveSkillRec", 0));
		// 149 设使用等级: 超过学到的等级或与当前相同拒绝
		Run("custom Eve 149 0 " + (best + 1), "custom Eve 149 0 " + best, "custom Eve 149 0 1");
		assertEquals("1", Col("Eve", "ActiveSkillRec", 1).split(",")[0]);
		// 686 换页: 同页、越界拒绝; 新页没有装备技能
		Run("custom Eve 686 1", "custom Eve 686 1", "custom Eve 686 3");
		assertEquals(1, Int("Eve", "CurSkillTreeIndex"));
		assertEquals("", Col("Eve", "ActiveSkillRec", 0));
		Run("custom Eve 686 0", "custom Eve 153 5", "custom Eve 153 1");
		assertEquals(String.valueOf(a), Col("Eve", "ActiveSkillRec", 0));
		Run("custom Eve 154");
		assertEquals("", Col("Eve", "ActiveSkillRec", 0));
		// 150 关闭技能树: 新技能标志清零, 记入 UsedSkillRec
		Run("custom Eve 150");
		assertEquals(0, Sum(Col("Eve", "UpSkillRec", 2)));
		assertEquals(ids.length, Col("Eve", "UsedSkillRec", 0).split(",").length);
		// 151 重置: 金币 8, 类型只能 2、3, 付不起拒绝; 免费次数先用
		Run("custom Eve 152 " + a + " 0 -1", "custom Eve 151 1");
		assertEquals("Eve sysinfo 1 Skill_Sysinfo_100 Common_Money2,8\n", Run("custom Eve 151 2"));
		Set("Eve", "Capital2", 9);
		assertEquals("Eve sysinfo 1 Skill_Sysinfo_101 Common_Money2,8\n", Run("custom Eve 151 2"));
		assertEquals(1, Int("Eve", "Capital2"));
		assertEquals(0, Sum(Col("Eve", "UseSkillRec", 0)));
		assertEquals(10, Sum(Col("Eve", "UpSkillRec", 1)));
		Set("Eve", "SkillFreeResetCnt", 1);
		// A free reset is spent before gold, so Capital2 stays at 1.
		Run("custom Eve 151 2");
		assertEquals(0, Int("Eve", "SkillFreeResetCnt"));
		assertEquals(1, Int("Eve", "Capital2"));
	}

	@Test
	void SecondarySkillLevelReachesEveryTab()
	{
		Login("Hal", 2);
		int a = Integer.parseInt(Col("Hal", "UpSkillRec", 0));
		// 其他副技能满级: 下次升级只能学 a
		Call("Hal", p -> {
			for (int id = 2001; id <= 2003; id++)
				if (id != a)
					k.AddRecordRows(p, GameKernel.RecordIndex("UpSkillRec"), -1, Args(id, 10, 0));
			return null;
		});
		// a is equipped at slot 0 on tab 0 and on tab 1, and 200 experience brings the total to
		// 300, which is level 3.
		Run("custom Hal 152 " + a + " 0 -1", "custom Hal 686 1", "custom Hal 152 " + a + " 0 -1");
		AddExp("Hal", 200);
		String[] lv = Col("Hal", "UseSkillRec", 1).split(",");
		// Row MaxSkillCount is slot 0 of tab 1; both copies show level 2.
		assertEquals("2,2", lv[0] + "," + lv[RoleBaseSystem.MaxSkillCount]);
	}

	@Test
	void AdultTimeBands()
	{
		// Clock lines up with the start of a real second, so the remaining-time figures printed at
		// login stay exact.
		Clock(T0);
		assertTrue(Run("login Fay 1").contains("Fay custom 120 0,10800"));
		// 在线累计 10799 秒仍为全收益, 10800 起半收益, 21600 起无收益
		GameClock.Advance(10799);
		assertTrue(Run("logout Fay", "login Fay").contains("Fay custom 120 0,1"));
		GameClock.Advance(1);
		assertTrue(Run("logout Fay", "login Fay").contains("Fay custom 120 1,10800"));
		// The half band halves 100 experience to 50; the zero band gives 0.
		assertEquals(50, AddExp("Fay", 100));
		GameClock.Advance(10800);
		assertTrue(Run("logout Fay", "login Fay").contains("Fay custom 120 2,0"));
		assertEquals(0, AddExp("Fay", 100));
		// 离线累计超过 43200 秒才清空在线时间
		Run("logout Fay");
		GameClock.Advance(30000);
		assertTrue(Run("login Fay", "logout Fay").contains("Fay custom 120 2,0"));
		GameClock.Advance(13200);
		// Offline time now totals exactly 43200, which is not yet over the limit, so band 2
		// remains. One more second clears the online time.
		assertTrue(Run("login Fay").contains("Fay custom 120 2,0"));
		assertEquals(43200, Int("Fay", "AdultLeaveTime"));
		Run("logout Fay");
		GameClock.Advance(1);
		assertTrue(Run("login Fay").contains("Fay custom 120 0,10800"));
		assertEquals(0, Int("Fay", "AdultOnLineTime"));
	}

	@Test
	void LoginGifts()
	{
		GameClock.Set(T0);
		Run("login Gus 1");
		// 682 每日礼包: 经验丸, 使用后升到 3 级; 当天再领拒绝
		assertTrue(Run("custom Gus 682").contains("Gus msgbox 0 lg_GiftID_Prompt3 1,ExpPill"));
		assertTrue(Run("custom Gus 682").contains("lg_GiftID_Error"));
		// Selects slot 0 of view 2, which uses the pill and lifts the level to 3.
		Run("select Gus 2 0");
		assertEquals(3, Int("Gus", "Level"));
		// 683 新手登录礼包: 第 1 天(新手礼包)可领, 第 3 天未到; 参数不对拒绝
		assertTrue(Run("custom Gus 683 1").contains("lg_GiftID_Prompt3 1,RookieGift3"));
		// Two occurrences split the text into three parts.
		assertTrue(Run("custom Gus 683 1", "custom Gus 683 3").split("lg_GiftID_GetAlready").length == 3);
		assertTrue(Run("custom Gus 683").contains("lg_CountMark_Error"));
		// 685 登录表: 新手期(AddLoginEndTime)前没有; 新手线完成时 AddLoginCount 为 1
		assertEquals("", Run("custom Gus 685 2"));
		Set("Gus", "AddLoginEndTime", T0 + 7 * 86400);
		Set("Gus", "AddLoginCount", 1);
		// 第 2 天: 每日礼包复位, 登录天数加一, 登录表第 2 天可领
		GameClock.Set(T0 + 86400);
		Run("logout Gus", "login Gus");
		assertEquals(2, Int("Gus", "UserJoinLoginCount"));
		assertTrue(Run("custom Gus 682").contains("lg_GiftID_Prompt3 1,ExpPill"));
		assertTrue(Run("custom Gus 685 2").contains("lg_GiftID_Prompt3 2,MoneyPouch"));
		assertTrue(Run("custom Gus 685 2", "custom Gus 685 5").split("lg_GiftID_GetAlready").length == 3);
		// 同一天再登录不加天数
		Run("logout Gus", "login Gus");
		assertEquals(2, Int("Gus", "AddLoginCount"));
		assertTrue(Run("custom Gus 682").contains("lg_GiftID_Error"));
		// 第 3 天: 领取时段到 23:59:00 为止
		GameClock.Set(LogicTool.GetTaday(T0) + 2 * 86400 + 86370);
		Run("logout Gus", "login Gus");
		assertTrue(Run("custom Gus 683 3").contains("lg_GiftID_NotInTime"));
		Clock(LogicTool.GetTaday(T0) + 2 * 86400 + 86340);
		assertTrue(Run("custom Gus 683 3").contains("lg_GiftID_Prompt3 1,GoldPouch"));
		// 背包满: 拒绝, 每日礼包仍可领
		PlaceItemInfo pill = new PlaceItemInfo("i995001", 1);
		pill.SetIntProp(PropertyIndex.ItemBindingStatus, 1);
		Call("Gus", p -> {
			while (((IPackSystem) k.FindModule("PackSystem")).PlacePackItemList(p, new ArrayList<PlaceItemInfo>(List.of(pill))));
			return null;
		});
		GameClock.Set(T0 + 3 * 86400);
		Run("logout Gus", "login Gus");
		String o = Run("custom Gus 682");
		assertTrue(o.contains("lg_NatMatch_Sysinfo_101"), o);
		// The full pack refuses the daily gift, and DrawReward stays 1.
		assertEquals(1, Int("Gus", "DrawReward"));
	}
}
