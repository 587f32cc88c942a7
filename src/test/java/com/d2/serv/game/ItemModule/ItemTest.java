/*
 * Item tests on the server shared through ServerTest, so all methods share one server, output and
 * game clock; each test logs in its own player so that packs and daily counts do not mix. The
 * superclass's BeforeAll starts the server first, and then Listen registers On71 as the Player
 * command 71 handler, which records its arguments in s_Commands. The helpers wrap kernel reads and
 * writes in k.Call; Give places through PackSystem.PlacePackItemList and returns whether the
 * placement was taken.
 */
package com.d2.serv.game.ItemModule;

import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.ServerTest;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ItemTest extends ServerTest
{
	static List<String> s_Commands = new ArrayList<String>();

	@BeforeAll
	static void Listen()
	{
		// The handler is found by class and method name, so On71 has to stay public and static.
		k.Call(() -> { k.AddCommand("Player", 71, 3, ItemTest.class, "On71"); return null; });
	}

	public static int On71(FIXEDNESSID self, FIXEDNESSID send, VarList args)
	{
		s_Commands.add(args.varToString());
		return 1;
	}

	/** Output of one console line */
	static PackSystem Pack()
	{
		return (PackSystem) k.FindModule("PackSystem");
	}

	static boolean Give(String name, String config, int count, int... prop)
	{
		PlaceItemInfo info = new PlaceItemInfo(config, count);
		// Only the first property pair is used: a single value throws
		// ArrayIndexOutOfBoundsException and any further pairs are ignored.
		if (prop.length > 0)
			info.SetIntProp(prop[0], prop[1]);
		return k.Call(() -> Pack().PlacePackItemList(P(name), new ArrayList<PlaceItemInfo>(List.of(info))));
	}

	static FIXEDNESSID Item(String name, int view, int pos)
	{
		return k.Call(() -> k.GetBoxItem(k.GetViewBox(P(name), view), pos));
	}

	static int Get(FIXEDNESSID obj, int prop)
	{
		return k.Call(() -> k.QueryInt(obj, prop));
	}

	static void Set(String name, int prop, int value)
	{
		k.Call(() -> { k.SetInt(P(name), prop, value); return null; });
	}

	/** Uses left today of a use type */
	static int Uses(String name, int type)
	{
		// Finds the UseLimitCountRec row whose column 0 holds the type, then reads its column 1,
		// the uses left.
		return k.Call(() -> k.QueryRecordInt(P(name), RecordIndex.UseLimitCountRec, k.FindRecordInt(P(name), RecordIndex.UseLimitCountRec, 0, type), 1));
	}

	static int Count(String name, String config)
	{
		return k.Call(() -> Pack().GetPackItemCount(P(name), config));
	}

	@Test
	void UseRunsScriptAndCountsDailyUses()
	{
		Run("login Ann 0");
		assertTrue(Give("Ann", "i996002", 4));
		int hp = Get(P("Ann"), PropertyIndex.HP);
		Run("select Ann 2 0");
		assertEquals(hp + 100, Get(P("Ann"), PropertyIndex.HP));
		assertEquals(3, Get(Item("Ann", 2, 0), PropertyIndex.ItemFoldNum));
		// A bread use adds 100 HP, takes the stack from 4 to 3 and the type 1 uses from 3 to 2;
		// after two more uses, a fourth is refused with 1 bread left.
		assertEquals(2, Uses("Ann", 1));
		Run("select Ann 2 0");
		Run("select Ann 2 0");
		assertEquals(0, Uses("Ann", 1));
		assertTrue(Run("select Ann 2 0").contains("Ann msgbox 0 lg_SustainItem_CD"));
		assertEquals(1, Get(Item("Ann", 2, 0), PropertyIndex.ItemFoldNum));
		// The sustain tonic checks its use type without spending a use: refused while none is left.
		assertTrue(Give("Ann", "i996004", 1));
		assertTrue(Run("select Ann 2 1").contains("lg_SustainItem_CD"));
		// Daily counts come back on the first login of a new day.
		Run("logout Ann");
		GameClock.Advance(2 * 86400);
		Run("login Ann 0");
		assertEquals(3, Uses("Ann", 1));
		Run("select Ann 2 1");
		assertEquals(3, Uses("Ann", 1));
		// Three breads gave hp + 300, so the tonic used after the new day added 10 and took no
		// type 1 use.
		assertEquals(hp + 310, Get(P("Ann"), PropertyIndex.HP));
	}

	@Test
	void LevelAndTimeLimitRefusalsCreateStampAndTrade()
	{
		Run("login Bea 0");
		assertTrue(Give("Bea", "i996005", 1));
		Run("select Bea 2 0");
		// i996005 stays in the pack after the select.
		assertEquals(1, Count("Bea", "i996005"));
		int now = k.GetGameWorldNow();
		assertTrue(Give("Bea", "i996003", 2));
		FIXEDNESSID ration = Item("Bea", 2, 1);
		// The 2 rations land as two stacks of 1, and CreateItemTime is within one second of now.
		assertEquals(now, Get(ration, PropertyIndex.CreateItemTime), 1);
		assertEquals(1, Get(ration, PropertyIndex.ItemFoldNum));
		ItemBaseSystem items = (ItemBaseSystem) k.FindModule("ItemBaseSystem");
		FIXEDNESSID bread = k.Call(() -> k.Create("i996002"));
		// A ration can be sold and exchanged; bread can be sold but not exchanged.
		assertTrue(k.Call(() -> items.CanSell(ration) && items.CanExchange(ration) && items.CanSell(bread) && !items.CanExchange(bread)));
		// Nothing is used in a toll-gate scene (TollGateScene.ini).
		int scene = Get(P("Bea"), PropertyIndex.LogicSceneID);
		Set("Bea", PropertyIndex.LogicSceneID, 6001);
		Run("select Bea 2 1");
		// In scene 6001 the ration is not used; back in the old scene it is.
		assertEquals(2, Count("Bea", "i996003"));
		Set("Bea", PropertyIndex.LogicSceneID, scene);
		Run("select Bea 2 1");
		assertEquals(1, Count("Bea", "i996003"));
		GameClock.Advance(31 * 60);
		Run("select Bea 2 2");
		assertEquals(1, Count("Bea", "i996003"));
		// 31 minutes later the second ration is not used, cannot be sold or exchanged, and is not
		// listed by GetAvailableTimeItem.
		assertFalse(k.Call(() -> items.CanSell(Item("Bea", 2, 2)) || items.CanExchange(Item("Bea", 2, 2))));
		assertEquals(0, k.Call(() -> Pack().GetAvailableTimeItem(P("Bea"), "i996003").size()));
	}

	@Test
	void FilmRowAndRookieCommand()
	{
		Run("login Cai 0");
		Set("Cai", PropertyIndex.IsCompleteRookieTask, 0);
		assertTrue(Give("Cai", "i190245", 2));
		Run("select Cai 2 0");
		assertEquals(1, Count("Cai", "i190245"));
		assertEquals("i190245", k.Call(() -> k.QueryRecordString(P("Cai"), RecordIndex.AutoDelItemRecord, 0, 0)));
		// Using one film writes a row with its config and a deadline two days from now, within one
		// second.
		assertEquals(k.GetGameWorldNow() + 2 * 86400, k.Call(() -> k.QueryRecordInt(P("Cai"), RecordIndex.AutoDelItemRecord, 0, 1)), 1);
		assertTrue(Run("custom Cai 40 5 hi").contains("Cai custom 6 -1,0,0,5,Cai,hi,0,0,1"));
		// The rookie bag opens into its potions, a weapon and a ring with 2 identified properties, and tells the
		// rookie line while it is open.
		assertTrue(Give("Cai", "i160050", 1));
		s_Commands.clear();
		Run("select Cai 2 1");
		// The bag sends command 71 with "8888,i160050" while IsCompleteRookieTask is 0; the later
		// bag, used with the flag at 1, sends nothing more.
		assertEquals(List.of("8888,i160050"), s_Commands);
		assertEquals(0, Count("Cai", "i160050"));
		assertEquals(5, Count("Cai", "i996001"));
		assertEquals("i993003", k.GetConfig(Item("Cai", 2, 2)));
		FIXEDNESSID ring = Item("Cai", 2, 3);
		assertEquals("i993102", k.GetConfig(ring));
		assertEquals(2, Get(ring, PropertyIndex.EquipIdentifyPropCount));
		assertEquals(2, (int) k.Call(() -> k.GetRecordRows(ring, RecordIndex.IdentifyPropRec)));
		Set("Cai", PropertyIndex.IsCompleteRookieTask, 1);
		assertTrue(Give("Cai", "i159104", 1));
		Run("select Cai 2 4");
		assertEquals(List.of("8888,i160050"), s_Commands);
		assertEquals(5, Count("Cai", "i996002"));
		assertEquals(3, Count("Cai", "i991001"));
		// It also holds tail beast bait and totems, and the two chat flags that chat then shows.
		assertEquals(10, Count("Cai", "i990001"));
		assertEquals(3, Count("Cai", "i990002"));
		GameClock.Advance(60);
		assertTrue(Run("custom Cai 40 5 hi").contains("Cai custom 6 -1,0,0,5,Cai,hi,1,1,1"));
	}

	@Test
	void BatchUse()
	{
		Run("login Dan 0");
		Set("Dan", PropertyIndex.Energy, 0);
		assertTrue(Give("Dan", "i996001", 10));
		assertTrue(Give("Dan", "i996003", 1));
		Run("custom Dan 395 2 0 3");
		// A batch of 3 energy potions from quick bar 0 adds 3 × 50 = 150 Energy and takes the
		// stack from 10 to 7.
		assertEquals(150, Get(P("Dan"), PropertyIndex.Energy));
		assertEquals(7, Get(Item("Dan", 2, 0), PropertyIndex.ItemFoldNum));
		// A batch of N takes N daily uses; a refused batch takes none.
		assertEquals(7, Uses("Dan", 2));
		for (String wrong : new String[] { "2 0 8", "2 0 0", "2 0 1 1", "2 1 1", "5 0 1" })
			Run("custom Dan 395 " + wrong);
		assertEquals(7, Get(Item("Dan", 2, 0), PropertyIndex.ItemFoldNum));
		assertEquals(7, Uses("Dan", 2));
		assertEquals(1, Count("Dan", "i996003"));
		// A sustain item past its use deadline is refused before its uses are spent.
		assertTrue(Give("Dan", "i996004", 2));
		FIXEDNESSID tonic = Item("Dan", 2, 2);
		// The tonic is made batchable and its ItemUseLastTime set to now.
		k.Call(() -> { k.SetInt(tonic, PropertyIndex.ItemCanBatchUse, 1); k.SetInt(tonic, PropertyIndex.ItemUseLastTime, k.GetGameWorldNow()); return null; });
		assertTrue(Run("custom Dan 395 2 2 2").contains("Dan msgbox 0 lg_SustainItem_OutTime"));
		assertEquals(3, Uses("Dan", 1));
		// Full energy refuses an energy potion before a use is spent.
		Set("Dan", PropertyIndex.Energy, 99999);
		int uses = Uses("Dan", 2);
		assertTrue(Run("select Dan 2 0").contains("Dan sysinfo 2 FeedBack_Common_122"));
		// The refusal leaves the type 2 uses as they were before the select.
		assertEquals(uses, Uses("Dan", 2));
	}

	@Test
	void PlacementFoldsAndFillsQuickBarThenPack()
	{
		Run("login Eve 0");
		assertTrue(Give("Eve", "i996002", 15));
		assertTrue(Give("Eve", "i996002", 10));
		// 15 land at quick bar 0, then 5 of the next 10 fold it to 20 and the other 5 start quick
		// bar 1.
		assertEquals(20, Get(Item("Eve", 2, 0), PropertyIndex.ItemFoldNum));
		assertEquals(5, Get(Item("Eve", 2, 1), PropertyIndex.ItemFoldNum));
		// A bound stack does not fold onto unbound ones.
		assertTrue(Give("Eve", "i996002", 1, PropertyIndex.ItemBindingStatus, 1));
		assertEquals(5, Get(Item("Eve", 2, 1), PropertyIndex.ItemFoldNum));
		assertEquals(26, Count("Eve", "i996002"));
		// Asking for 27 of the 26 returns 1 and removes nothing; 24 returns 0 and leaves 2.
		assertEquals(1, (int) k.Call(() -> Pack().RemoveItemCount(P("Eve"), "i996002", 27)));
		assertEquals(0, (int) k.Call(() -> Pack().RemoveItemCount(P("Eve"), "i996002", 24)));
		assertEquals(2, Count("Eve", "i996002"));
		// 2 slots used, 23 free: a list that needs 24 places nothing.
		assertFalse(Give("Eve", "i996003", 24));
		assertEquals(0, Count("Eve", "i996003"));
		assertTrue(Give("Eve", "i996003", 23));
		// With every slot used, CheckItemAutoToBox returns -1 and pack slot 19 is filled.
		assertEquals(-1, (int) k.Call(() -> Pack().CheckItemAutoToBox(P("Eve"), 1)));
		assertTrue(k.Exists(Item("Eve", 1, 19)));
		// A full pack still takes what folds onto its stacks.
		assertTrue(Give("Eve", "i996002", 19));
		// A further bread that cannot fold onto a stack is refused.
		assertFalse(Give("Eve", "i996002", 1));
	}

	@Test
	void MoveRules()
	{
		Run("login Fay 0");
		assertTrue(Give("Fay", "i996002", 15));
		assertTrue(Give("Fay", "i996001", 1));
		FIXEDNESSID bread = Item("Fay", 2, 0);
		Run("move Fay 2 0 1 3");
		assertEquals(bread, Item("Fay", 1, 3));
		for (String refused : new String[] { "1 3 1 20", "1 4 1 0", "1 3 9 0", "1 3 2 1" })
			Run("move Fay " + refused);
		assertEquals(bread, Item("Fay", 1, 3));
		// Onto a stack of the same kind only what fits folds.
		assertTrue(Give("Fay", "i996002", 10));
		Run("move Fay 1 3 2 0");
		assertEquals(20, Get(Item("Fay", 2, 0), PropertyIndex.ItemFoldNum));
		// 10 of the 15 fold onto the new stack of 10, making 20, and 5 stay in the moved stack.
		assertEquals(5, Get(bread, PropertyIndex.ItemFoldNum));
		// A box no module owns refuses moves.
		k.Call(() -> { k.CreateBox(P("Fay"), "CardBox", "CardBox", 2); k.AddView(P("Fay"), k.GetBox(P("Fay"), "CardBox"), 66); return null; });
		Run("move Fay 1 3 66 0");
		assertEquals(bread, Item("Fay", 1, 3));
	}
}
