/*
 * Starts a real GameServer before every test and drives it both through console lines and through
 * direct kernel calls, then checks the console text and the s_Events list. The static handlers are
 * registered by class and method name, and they reach the kernel through s_Kernel, which Start
 * sets. Registrations are wrapped in k.Call. Stop stops the server and resets GameClock, so clock
 * moves and callbacks do not carry over into the next test.
 */
package com.d2.serv.game.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.d2.serv.ServerTest.Args;
import static org.junit.jupiter.api.Assertions.*;

/**
 * 通过 GameServer.Start 和控制台测试内核规则; 处理函数记录到 s_Events。
 */
public class GameKernelTest
{
	/**
	 * Written by the static handlers and read by the assertions; Start clears it, and tests clear
	 * it again before checking a new batch.
	 */
	static final List<String> s_Events = new ArrayList<String>();
	/**
	 * Static because the kernel calls the handlers through class and method names with no
	 * instance, so they need this field to reach the kernel.
	 */
	static GameKernel s_Kernel;

	GameServer m_Server;
	GameKernel k;
	/**
	 * Collects the server's console output; Out returns it and empties it.
	 */
	ByteArrayOutputStream m_Out = new ByteArrayOutputStream();
	/**
	 * Holds what GameServer.Start wrote to System.err; LoginLogoutKeepsData fails if it contains
	 * "returned false".
	 */
	String m_StartErr;

	/**
	 * Clears args after recording them. In CallbacksInOrderForSubclassesWithOwnArgs both Hook
	 * registrations still record "5", which shows that each callback gets its own argument list.
	 */
	public static int Hook(FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		s_Events.add(s_Kernel.GetClassName(self) + ":" + args.varToString());
		args.Clear();
		return 1;
	}

	/**
	 * Leaves args alone. Registered at order 2 against Hook's 3, and the tests expect its record
	 * to come first.
	 */
	public static int First(FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		s_Events.add("first:" + args.varToString());
		return 1;
	}

	/**
	 * Custom handler for message 900 that sends one of each reply kind. In the test these produce
	 * "Ann custom 41 3,hi", "Ann sysinfo 1 lg_key", "Ann msgbox 5 lg_box 3,hi", the CustomByKen
	 * line to Ann and Bob, and "world sysinfo 5 lg_world 3,hi", in that order.
	 */
	public static int Reply(FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		s_Kernel.Custom(self, 41, args);
		s_Kernel.SysInfo(self, 1, "lg_key", null);
		s_Kernel.ShowMsgBox(self, 5, 1, "lg_box", args, null);
		s_Kernel.CustomByKen(self, 6, args);
		s_Kernel.SysInfoByWorld(5, "lg_world", args);
		return 1;
	}

	/**
	 * Message box callback for type 5; the console line "msgbox Bob 5 1" records "box:5,1".
	 */
	public static int Box(FIXEDNESSID self, Integer type, Integer result, VarList args)
	{
		s_Events.add("box:" + type + "," + result);
		return 1;
	}

	/**
	 * Heartbeat handler; count is the running number of the beat, so two beats record 1 and then
	 * 2.
	 */
	public static void Beat(FIXEDNESSID self, Long time, Integer count)
	{
		s_Events.add("beat:" + count);
	}

	@BeforeEach
	void Start()
	{
		s_Events.clear();
		// System.err is swapped only around GameServer.Start. It is put back at once, so later
		// errors and assertion output still go to the real stream.
		PrintStream err = System.err;
		ByteArrayOutputStream startErr = new ByteArrayOutputStream();
		System.setErr(new PrintStream(startErr, true));
		m_Server = GameServer.Start(".", new PrintStream(m_Out, true));
		System.setErr(err);
		m_StartErr = startErr.toString();
		k = s_Kernel = m_Server.GetKernel();
	}

	@AfterEach
	void Stop()
	{
		m_Server.Stop();
		GameClock.Reset();
	}

	/**
	 * Registers GameKernelTest.method as a callback for cls and event. A method name that does not
	 * exist makes this throw a RuntimeException (checked in
	 * CallbacksInOrderForSubclassesWithOwnArgs).
	 */
	void On(String cls, String event, int order, String method)
	{
		k.Call(() ->
		{
			k.AddCallBack(cls, event, order, GameKernelTest.class, method);
			return null;
		});
	}

	/**
	 * Resets the buffer, so each call returns only what was written since the previous call.
	 */
	String Out()
	{
		String s = m_Out.toString().trim();
		m_Out.reset();
		return s;
	}

	/**
	 * Discards the login output, so the test's next Out shows only what the test itself caused.
	 */
	FIXEDNESSID Login(String name)
	{
		m_Server.Execute("login " + name);
		Out(); // what the modules send at login
		return k.FindPlayer(name);
	}

	@Test
	void LoginLogoutKeepsData()
	{
		assertFalse(m_StartErr.contains("returned false"), m_StartErr);
		for (String e : new String[] { "OnFirstLogin", "OnLoadAfter", "OnEntry", "OnOffLine" })
			On("Player", e, 3, "Hook");
		// The trailing 2 becomes the Nation property, as the next assertion checks.
		m_Server.Execute("login Ann 2");
		FIXEDNESSID ann = k.FindPlayer("Ann");
		assertEquals(2, k.QueryInt(ann, GameKernel.PropertyIndex("Nation")));
		assertEquals("Ann", k.QueryString(ann, GameKernel.PropertyIndex("Name")));
		// Level 7 is set before logout and read back after the next login, which shows that player
		// data outlives the offline gap even though Exists is false in between.
		k.SetInt(ann, GameKernel.PropertyIndex("Level"), 7);
		m_Server.Execute("custom Ann 9 3 hello");
		m_Server.Execute("logout Ann");
		assertEquals(List.of("Player:2", "Player:", "Player:", "Player:0"), s_Events);
		assertFalse(k.Exists(k.FindPlayer("Ann")));
		s_Events.clear();
		m_Server.Execute("login Ann");
		assertEquals(List.of("Player:", "Player:"), s_Events);
		// The player gets the same id back on the second login.
		assertEquals(ann, k.FindPlayer("Ann"));
		assertEquals(7, k.QueryInt(ann, GameKernel.PropertyIndex("Level")));
		Out(); // what the modules send at login
		// Each bad line adds exactly one "error ..." line and nothing else: a second login while
		// online, a malformed fly, an unknown domain, and a select with nothing to pick.
		m_Server.Execute("login Ann");
		m_Server.Execute("fly Ann 1 2 3 4");
		m_Server.Execute("domain nowhere 1");
		m_Server.Execute("select Ann npc");
		assertEquals(String.join("\n", "error Ann is already online", "error unknown or incomplete command: fly Ann 1 2 3 4",
			"error unknown domain or message: domain nowhere 1", "error nothing to select: select Ann npc"), Out());
	}

	@Test
	void CallbacksInOrderForSubclassesWithOwnArgs()
	{
		// Hook is registered on ToolItem and on Item, and First on Item at order 2. Selecting a
		// FoodItem fires all three, First first, and Hook records the object's own class name.
		On("ToolItem", "OnSelect", 3, "Hook");
		On("Item", "OnSelect", 3, "Hook");
		On("Item", "OnSelect", 2, "First");
		FIXEDNESSID ann = Login("Ann");
		FIXEDNESSID food = k.CreateObject("FoodItem");
		// A PackBox of capacity 4 is shown as view 1, so "select Ann 1 2 5" picks slot 2 of it
		// with argument 5.
		k.CreateBox(ann, "PackBox", "PackBox", 4);
		k.AddView(ann, k.GetBox(ann, "PackBox"), 1);
		assertTrue(k.PlaceInBox(k.GetViewBox(ann, 1), food, 2));
		m_Server.Execute("select Ann 1 2 5");
		assertEquals(List.of("first:5", "FoodItem:5", "FoodItem:5"), s_Events);
		s_Events.clear();
		// Firing on EquipItem reaches First and the Item Hook but not the ToolItem Hook. Firing
		// NormalNpc's event records nothing, and null args record as empty text.
		k.Call(() ->
		{
			FIXEDNESSID ring = k.CreateObject("EquipItem");
			k.FireEvent("EquipItem", "OnSelect", ring, ring, null);
			k.FireEvent("NormalNpc", "OnSelect", food, food, null);
			return null;
		});
		assertEquals(List.of("first:", "EquipItem:"), s_Events);
		m_Server.Execute("select Ann 1 3");
		assertEquals("error nothing to select: select Ann 1 3", Out());
		assertThrows(RuntimeException.class, () -> On("Player", "OnEntry", 3, "Missing"));
	}

	@Test
	void CustomsMessageBoxesAndOutput()
	{
		k.Call(() ->
		{
			k.AddCustom(900, 3, GameKernelTest.class, "Reply");
			k.AddMsgBoxCallBack(5, GameKernelTest.class, "Box");
			k.AddCommand("Player", 7, 3, GameKernelTest.class, "First");
			return null;
		});
		Login("Ann");
		Login("Bob");
		FIXEDNESSID cid = Login("Cid");
		// With Cid's LogicSceneID at 1, the CustomByKen reply reaches Ann and Bob but not Cid.
		k.SetInt(cid, GameKernel.PropertyIndex("LogicSceneID"), 1);
		m_Server.Execute("custom Ann 900 3 hi");
		assertEquals(String.join("\n", "Ann custom 41 3,hi", "Ann sysinfo 1 lg_key", "Ann msgbox 5 lg_box 3,hi",
			"Ann custom 6 3,hi", "Bob custom 6 3,hi", "world sysinfo 5 lg_world 3,hi"), Out());
		m_Server.Execute("msgbox Bob 5 1");
		k.RunCommand("Bob", 7, null);
		m_Server.Execute("logout Bob");
		// Bob is offline by now, so this command records nothing; only one "first:" is expected.
		k.RunCommand("Bob", 7, null);
		m_Server.Execute("");
		assertEquals(List.of("box:5,1", "first:"), s_Events);
	}

	@Test
	void RecordsFindAddDeleteAndMaxRows()
	{
		FIXEDNESSID ann = Login("Ann");
		int team = GameKernel.RecordIndex("TeamRec");
		int tasks = GameKernel.RecordIndex("TaskAccepted_Rec");
		// TeamRec holds at most five rows. Four rows are appended, "c" is inserted at row 1 giving
		// b,c,d,e,f, and a sixth row is refused.
		for (String n : new String[] { "b", "d", "e", "f" })
			assertTrue(k.AddRecordRows(ann, team, -1, Args(n)));
		assertTrue(k.AddRecordRows(ann, team, 1, Args("c")));
		assertFalse(k.AddRecordRows(ann, team, -1, Args("g")));
		assertEquals("c", k.QueryRecordString(ann, team, 1, 0));
		// Deleting row 0 removes "b"; deleting row 9 is out of range and changes nothing, leaving
		// four rows headed by "c".
		k.DelRecordRows(ann, team, 0);
		k.DelRecordRows(ann, team, 9);
		assertEquals(4, k.GetRecordRows(ann, team));
		assertEquals("c", k.QueryRecordString(ann, team, 0, 0));
		// Refused because column 0 holds the name string.
		assertFalse(k.SetRecordInt(ann, team, 0, 0, 1));
		k.ClearRecord(ann, tasks); // the first rookie task of the login
		assertTrue(k.AddRecordRows(ann, tasks, -1, Args(40001, 1)));
		// This row gives only the key. Column 3 is still set below, to 9.
		assertTrue(k.AddRecordRows(ann, tasks, -1, Args(40002)));
		assertTrue(k.SetRecordInt(ann, tasks, 1, 3, 9));
		assertEquals(1, k.FindRecordInt(ann, tasks, 0, 40002));
		assertEquals(9, k.QueryRecordInt(ann, tasks, 1, 3));
		assertEquals(-1, k.FindRecordInt(ann, tasks, 1, 5));
		// 1 sits in column 1 of row 0, yet FindRecordKey misses it, so the search only looks at
		// the key column.
		assertTrue(k.FindRecordKey(ann, tasks, 40001));
		assertFalse(k.FindRecordKey(ann, tasks, 1));
		k.ClearRecord(ann, tasks);
		assertEquals(0, k.GetRecordRows(ann, tasks));
		// Returns -1 for this record, unlike the 0 that a cleared record returns.
		assertEquals(-1, k.GetRecordRows(ann, GameKernel.RecordIndex("LevelAttackRec")));
	}

	@Test
	void BoxSlotsAndViews()
	{
		FIXEDNESSID ann = Login("Ann");
		assertEquals(-1, k.FindBoxIndex(ann, "TestBox2"));
		k.CreateBox(ann, "TestBox", "TestBox", 1);
		k.CreateBox(ann, "TestBox2", "TestBox2", 2);
		// Boxes get consecutive indexes in the order they are created.
		assertEquals(k.FindBoxIndex(ann, "TestBox") + 1, k.FindBoxIndex(ann, "TestBox2"));
		FIXEDNESSID box = k.GetBox(ann, "TestBox2");
		FIXEDNESSID ring = k.GetBox(ann, "TestBox");
		assertEquals(2, k.GetBoxCapacity(box));
		assertFalse(k.FindView(ann, 99));
		k.AddView(ann, box, 99);
		assertEquals(box, k.GetViewBox(ann, 99));
		// A view number that was never added gives an id that does not exist.
		assertFalse(k.Exists(k.GetViewBox(ann, 68)));
		FIXEDNESSID a = k.CreateObject("CardItem");
		FIXEDNESSID b = k.CreateObject("CardItem");
		assertTrue(k.PlaceInBox(box, a, 0));
		// Slot 0 is taken and slot 2 is past capacity 2, so both placements are refused. Placing a
		// again at slot 1 moves it and frees slot 0.
		assertFalse(k.PlaceInBox(box, b, 0));
		assertFalse(k.PlaceInBox(box, b, 2));
		assertTrue(k.PlaceInBox(box, a, 1));
		assertFalse(k.Exists(k.GetBoxItem(box, 0)));
		assertEquals(ann, k.GetGameWorldParent(a));
		assertEquals(box, k.Parent(a));
		assertEquals(1, k.GetPos(a));
		// Moving a into the other box empties its old slot 1.
		assertTrue(k.PlaceInBox(ring, a, 0));
		assertFalse(k.Exists(k.GetBoxItem(box, 1)));
		// RemoveChild detaches a without destroying it. Its position becomes -1 and its world
		// parent becomes itself.
		k.RemoveChild(ring, 0);
		assertTrue(k.Exists(a));
		assertEquals(-1, k.GetPos(a));
		assertEquals(a, k.GetGameWorldParent(a));
		assertTrue(k.PlaceInBox(box, b, 0));
		// DestroySelf frees the slot, and a second call on the gone object returns false.
		assertTrue(k.DestroySelf(b));
		assertFalse(k.Exists(k.GetBoxItem(box, 0)));
		assertFalse(k.DestroySelf(b));
	}

	@Test
	void ReadsNeverThrow()
	{
		FIXEDNESSID none = FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		FIXEDNESSID ann = Login("Ann");
		assertFalse(k.Exists(none));
		assertEquals(0, k.QueryInt(ann, -1));
		assertEquals("", k.QueryString(none, GameKernel.PropertyIndex("Name")));
		assertEquals("", k.QueryRecordString(ann, -1, 0, 0));
		assertEquals(0, k.QueryRecordInt(ann, GameKernel.RecordIndex("TeamRec"), 5, 9));
		assertFalse(k.Exists(k.QueryRecordObject(none, 0, 0, 0)));
		assertEquals(-1, k.GetClassIndex(none));
		assertFalse(k.IsClass(ann, -1));
		assertFalse(k.Exists(k.Parent(ann)));
		assertEquals("", k.QueryConfigString("", 0));
		assertEquals(0, k.QueryConfigInt("nothing", -1));
		assertFalse(k.Exists(k.Create("nothing")));
		assertEquals(-1, k.FindDomainField(9, "card"));
		assertEquals(0, k.QueryDomainInt(9, 0, 0));
		assertEquals("", k.QueryDomainRecordString(9, 0, 0, 0, 0));
		k.DelRecordRows(none, 0, 0);
		k.ClearRecord(ann, -1);
		k.SetInt(none, 0, 1);
		assertEquals(-1, GameKernel.PropertyIndex("Nothing"));
		assertEquals(GameKernel.ClassIndex("PackBox"), com.d2.serv.game.Public.ClassIndex.CLASS_PACKBOX);
		// TicketBossNpc counts as a NormalNpc.
		assertTrue(k.IsClass(k.CreateObject("TicketBossNpc"), GameKernel.ClassIndex("NormalNpc")));
	}

	@Test
	void HeartbeatsFireWithTheirCount()
	{
		FIXEDNESSID ann = Login("Ann");
		// Beat 77 is given interval 5000 and count 2. The first empty line fires nothing; after
		// three 5-second advances only two beats, numbered 1 and 2, have fired.
		k.Call(() ->
		{
			k.DeclareHeart(77, GameKernelTest.class, "Beat");
			k.AddClientHeartBeatCount(ann, 77, 5000, 2);
			return null;
		});
		m_Server.Execute("");
		assertEquals(List.of(), s_Events);
		for (int i = 0; i < 3; i++)
		{
			GameClock.Advance(5);
			m_Server.Execute("");
		}
		assertEquals(List.of("beat:1", "beat:2"), s_Events);
	}

	@Test
	void IniKeepsOrderAndVarListInsertsAndPops() throws Exception
	{
		Path file = Files.createTempFile("order", ".ini");
		// The second [b] merges into the first: two sections, with keys z, y, w at indexes 0 to 2
		// of b. The ";" line is skipped, and "z = 1 " reads as "1".
		Files.writeString(file, "; note\n[b]\nz = 1 \ny=2\n[a]\nx=3\n[b]\nw=4\n");
		Ini ini = new Ini(file.toString());
		assertTrue(ini.LoadIniFile());
		assertEquals(2, ini.GetSectionCount());
		assertEquals("b", ini.GetSectionName(0));
		assertEquals(1, ini.FindSection("a"));
		assertEquals("z", ini.GetIndexKeyName(0, 0, ""));
		assertEquals("4", ini.GetKeyValue(0, 2, ""));
		assertEquals("1", ini.GetKeyValue("b", "z", ""));
		assertEquals("-", ini.GetKeyValue("a", "z", "-"));
		// A section index past the end gives null; a missing file makes LoadIniFile return false.
		assertNull(ini.GetSectionName(2));
		assertFalse(new Ini(file + ".gone").LoadIniFile());
		Files.delete(file);
		VarList v = Args(1, 2, "s");
		// AddInt inserts at the index: 1,2,s becomes 1,9,2,s and then 8,1,9,2,s. Pop drops the
		// last item, and reading past the end gives "" or 0.
		v.AddInt(1, 9);
		v.AddInt(0, 8);
		assertEquals("8,1,9,2,s", v.varToString());
		v.Pop();
		assertEquals("8,1,9,2", v.varToString());
		assertEquals("", v.StringValue(7));
		assertEquals(0, v.IntValue(7));
	}
}
