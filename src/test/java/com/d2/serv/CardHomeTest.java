package com.d2.serv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Public.PlaceItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Card box and card home through the running program. One server for the class; each test has its own players
 * (the cardHome domain keeps its role names in a static map, so names are not reused).
 * Data: Resource/cardhome (6 of 8 slots open; type 1 GreenSet = i991001 + i991002, type 2 BlueSet = i991011).
 */
class CardHomeTest extends ServerTest
{
	/** Runs the console lines; what they printed */
	static int Get(String name, String prop)
	{
		return k.Call(() -> k.QueryInt(P(name), GameKernel.PropertyIndex(prop)));
	}

	static void Set(String name, String prop, int value)
	{
		k.Call(() ->
		{
			k.SetInt(P(name), GameKernel.PropertyIndex(prop), value);
			return null;
		});
	}

	static IPackSystem Pack()
	{
		return (IPackSystem) k.FindModule("PackSystem");
	}

	static void Give(String name, String config, int count)
	{
		k.Call(() -> Pack().PlacePackItemList(P(name), new ArrayList<PlaceItemInfo>(List.of(new PlaceItemInfo(config, count)))));
	}

	/** Gives each card item and uses it from its pack slot, as the player would */
	static String Use(String name, String... configs)
	{
		StringBuilder out = new StringBuilder();
		for (String config : configs)
		{
			Give(name, config, 1);
			out.append(Run("select " + name + " " + Slot(name, config)));
		}
		return out.toString();
	}

	/** "VIEW POS" of the last item of the config in the quick bar (view 2) or the pack box (view 1) */
	static String Slot(String name, String config)
	{
		return k.Call(() ->
		{
			String slot = "";
			for (int view = 2; view >= 1; view--)
				for (int i = 0; i < k.GetBoxCapacity(k.GetViewBox(P(name), view)); i++)
					slot = config.equals(k.GetConfig(k.GetBoxItem(k.GetViewBox(P(name), view), i))) ? view + " " + i : slot;
			return slot;
		});
	}

	/** The configs in the card box (view 66), "-" for an empty slot */
	static String Box(String name)
	{
		return k.Call(() ->
		{
			FIXEDNESSID box = k.GetViewBox(P(name), 66);
			List<String> slots = new ArrayList<String>();
			for (int i = 0; i < k.GetBoxCapacity(box); i++)
				slots.add(k.Exists(k.GetBoxItem(box, i)) ? k.GetConfig(k.GetBoxItem(box, i)) : "-");
			return String.join(" ", slots);
		});
	}

	/** The CardMenu rows: "type,distinct configs held" */
	static String Menu(String name)
	{
		return k.Call(() ->
		{
			int rec = GameKernel.RecordIndex("CardMenu");
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < k.GetRecordRows(P(name), rec); i++)
				rows.add(k.QueryRecordInt(P(name), rec, i, 0) + "," + k.QueryRecordInt(P(name), rec, i, 1));
			return String.join(" ", rows);
		});
	}

	/** Free slots of the pack box and the quick bar */
	static int Free(String name)
	{
		return k.Call(() ->
		{
			int free = 0;
			for (int view = 1; view <= 2; view++)
				for (int i = 0; i < k.GetBoxCapacity(k.GetViewBox(P(name), view)); i++)
					free += k.Exists(k.GetBoxItem(k.GetViewBox(P(name), view), i)) ? 0 : 1;
			return free;
		});
	}

	static void Has(String out, String... lines)
	{
		for (String line : lines)
			assertTrue(out.contains(line), "missing '" + line + "' in:\n" + out);
	}

	@Test
	void CardBoxFillInfoArrangeSell()
	{
		Run("login CardAnn 0");
		assertEquals(6, Get("CardAnn", "OwnCardCount"));
		assertEquals("- - - - - - - -", Box("CardAnn"));
		Use("CardAnn", "i991011", "i991002", "i991001", "i991002", "i991001");
		Has(Use("CardAnn", "i991011"), "CardAnn sysinfo 1 lg_CardBox_Max");
		assertEquals("i991011 i991002 i991001 i991002 i991001 i991011 - -", Box("CardAnn"));
		assertEquals(0, k.Call(() -> Pack().GetPackItemCount(P("CardAnn"), "i991011")));
		Has(Run("custom CardAnn 677 1"), "CardAnn custom 311 1,i991001,2,i991002,2", "CardAnn custom 312 0");
		Has(Run("custom CardAnn 677 3"), "CardAnn msgbox 0 lg_Card_ItemBug02");
		// CardMenu counts the distinct configs held per type
		assertEquals("1,2 2,1", Menu("CardAnn"));

		// 669: quality, then type, then index
		Has(Run("custom CardAnn 669"), "CardAnn sysinfo 1 lg_CardBox_ArrOk");
		assertEquals("i991001 i991001 i991002 i991002 i991011 i991011 - -", Box("CardAnn"));

		// 666: bad index, wrong config, an empty slot, then a sale for ItemPrice in money
		Has(Run("custom CardAnn 666 6 i991001"), "CardAnn msgbox 0 lg_Card_CardBug02");
		Has(Run("custom CardAnn 666 0 i991002"), "CardAnn msgbox 0 lg_Card_CardBug01");
		Has(Run("custom CardAnn 666 4 i991011"), "CardAnn sysinfo 2 FeedBack_Common_008 Item_i991011,200");
		Has(Run("custom CardAnn 666 4 i991011"), "CardAnn msgbox 0 lg_Card_CardOld");
		assertEquals(200, Get("CardAnn", "Capital0"));
		Has(Run("custom CardAnn 666 5 i991011"), "CardAnn sysinfo 2 FeedBack_Common_008 Item_i991011,200");
		// the last blue card left: the type's distinct count drops to 0
		assertEquals("1,2 2,0", Menu("CardAnn"));

		// a full box refuses the card, which stays in the pack
		Use("CardAnn", "i991011", "i991011");
		Has(Use("CardAnn", "i991001"), "CardAnn sysinfo 1 lg_Card_CardFull02");
		assertEquals(1, k.Call(() -> Pack().GetPackItemCount(P("CardAnn"), "i991001")));

		// the open slots stay after logging in again
		Set("CardAnn", "OwnCardCount", 7);
		Run("logout CardAnn", "login CardAnn");
		assertEquals(7, Get("CardAnn", "OwnCardCount"));
	}

	@Test
	void SlotsPoolAndRefreshForGold()
	{
		Run("login CardCid 0");
		assertEquals(3, Run("custom CardCid 667 6", "custom CardCid 668", "custom CardCid 675 1").split("lg_Card_NoGold").length - 1);
		Set("CardCid", "Capital2", 100);
		Has(Run("custom CardCid 667 7"), "CardCid sysinfo 1 lg_Card_OpenFail01");
		Has(Run("custom CardCid 667 6"), "CardCid sysinfo 1 lg_CardBox_OneOpenOk 30");
		Has(Run("custom CardCid 668"), "CardCid sysinfo 1 lg_CardBox_AllOpenOk 30");
		assertEquals(8, Get("CardCid", "OwnCardCount"));
		Has(Run("custom CardCid 668"), "CardCid msgbox 0 lg_Card_BoxFull");
		Has(Run("custom CardCid 667 8"), "CardCid sysinfo 1 lg_Card_OpenFail01");
		assertEquals(40, Get("CardCid", "Capital2"));

		// 675: a new pool of prizeCount distinct rows of the type, for resetPrizeGold
		String out = Run("custom CardCid 675 1");
		Has(out, "CardCid sysinfo 1 lg_Card_Reward_Break01 1");
		assertTrue(out.contains("CardCid custom 314 i992001,1,i992002,2") || out.contains("CardCid custom 314 i992002,2,i992001,1"), out);
		Has(Run("custom CardCid 675 3"), "CardCid msgbox 0 lg_Card_ItemBug02");
		assertEquals(39, Get("CardCid", "Capital2"));

		// 678 only costs while the swap cooldown runs
		assertEquals("", Run("custom CardCid 678"));
		Set("CardCid", "SwapCardStartTime", GameClock.Now());
		Has(Run("custom CardCid 678"), "CardCid sysinfo 1 lg_Card_ExCard_Break01 10");
		assertEquals(0, Get("CardCid", "SwapCardStartTime"));
		Set("CardCid", "Capital2", 9);
		Set("CardCid", "SwapCardStartTime", GameClock.Now());
		Has(Run("custom CardCid 678"), "CardCid sysinfo 1 lg_Card_NoGold");
	}

	@Test
	void SwapBoxAndSwaps()
	{
		Run("login CardDan 0", "login CardEve 1");
		assertEquals(1, Get("CardDan", "InitCardHome"));
		Use("CardDan", "i991001", "i991011");
		Use("CardEve", "i991002");

		// 663: bad index, wrong config, empty slot; then the card goes to the swap box (domain 2, command 320)
		Has(Run("custom CardDan 663 6 i991001"), "CardDan msgbox 0 lg_Card_CardBug02");
		Has(Run("custom CardDan 663 1 i991001"), "CardDan msgbox 0 lg_Card_CardBug01");
		Has(Run("custom CardDan 663 2 i991001"), "CardDan msgbox 0 lg_Card_CardOld");
		Has(Run("custom CardDan 663 0 i991001"), "CardDan custom 308 i991001,0");
		assertEquals("- i991011 - - - - - -", Box("CardDan"));
		Run("custom CardEve 663 0 i991002");
		Has(Run("custom CardDan 670 CardEve", "custom CardDan 671"), "CardDan custom 309 i991002,0", "CardDan custom 308 i991001,0");

		// 664: not a card, a config the slot does not hold (domain), then back (domain 3, command 321)
		Has(Run("custom CardDan 664 0 i992001"), "CardDan msgbox 0 lg_Card_ItemBug01");
		Has(Run("custom CardDan 664 0 i991011"), "CardDan msgbox 0 lg_Card_CardBug01");
		assertTrue(Run("custom CardDan 664 0 i991001").lines().anyMatch("CardDan custom 308"::equals));
		assertEquals("i991001 i991011 - - - - - -", Box("CardDan"));

		// 665 type 1 (my box card for a card of the other's swap box): refusals, then the swap (domain 4, command 322)
		Has(Run("custom CardDan 665 1 0 i991002 CardEve 1 i991011"), "CardDan msgbox 0 lg_Card_ExCardFail");
		Has(Run("custom CardDan 665 1 0 i992001 CardEve 0 i991001"), "CardDan msgbox 0 lg_Card_ExCardFail02");
		Has(Run("custom CardDan 665 1 0 i991002 CardEve 0 i991011"), "CardDan msgbox 0 lg_Card_CardBug01");
		Has(Run("custom CardDan 665 2 0 i991002 CardEve 0 i991001"), "CardDan msgbox 0 lg_Card_CardBug02");
		Has(Run("custom CardDan 665 1 0 i991002 CardEve 0 i991001"), "CardDan sysinfo 1 lg_Card_ExCardOk", "CardDan custom 309 i991001,120");
		assertEquals("i991002 i991011 - - - - - -", Box("CardDan"));

		// the game's cooldown (refreshTime 300), bought off with 678
		GameClock.Advance(100);
		Has(Run("custom CardDan 665 1 0 i991001 CardEve 0 i991002"), "CardDan msgbox 0 lg_Card_ExCard_Time02 200");
		Set("CardDan", "Capital2", 10);
		Run("custom CardDan 678");
		// the domain's cooldown of the other's slot (120 s after its swap)
		GameClock.Advance(10);
		Has(Run("custom CardDan 665 1 0 i991001 CardEve 0 i991002"), "CardDan msgbox 0 lg_Card_ExCardClose", "CardDan custom 309 i991001,10");

		// 665 type 0: my swap box slot for the other's
		GameClock.Advance(10);
		Run("custom CardDan 663 0 i991002");
		String out = Run("custom CardDan 665 0 0 i991001 CardEve 0 i991002");
		Has(out, "CardDan sysinfo 1 lg_Card_ExCardOk", "CardDan custom 309 i991002,120", "CardDan custom 308 i991001,0");
		assertTrue(Get("CardDan", "SwapCardStartTime") > 0);

		// 673: each swap is in both logs
		out = Run("custom CardDan 673", "custom CardEve 673");
		Has(out, "lg_Card_Log_Deal01|2:GreenB|1:CardEve|2:GreenA", "lg_Card_Log_Deal01|2:GreenA|1:CardEve|2:GreenB",
				"lg_Card_Log_Deal02|1:CardDan|2:GreenA|2:GreenB");
		// 676: no friend with a card home, an empty list at once
		Has(Run("custom CardDan 676"), "CardDan custom 310 0");
	}

	@Test
	void ComposeExchangeTabAndLog()
	{
		Run("login CardFay 0");
		Use("CardFay", "i991001", "i991001", "i991001", "i991002", "i991002");
		Has(Run("custom CardFay 679 i991001 i991001 i991001 i991002 i991002"), "CardFay msgbox 0 lg_Card_CpStoneFail");
		Set("CardFay", "Capital0", 800);
		// not all green, or more copies than the box holds: nothing happens
		assertEquals("", Run("custom CardFay 679 i991001 i991001 i991001 i991002 i991011",
				"custom CardFay 679 i991001 i991001 i991001 i991001 i991002"));
		Has(Run("custom CardFay 679 i991001 i991001 i991001 i991002 i991002"), "CardFay custom 316 i991011",
				"CardFay sysinfo 1 lg_Card_CpSuccess 800,BlueA");
		assertEquals("i991011 - - - - - - -", Box("CardFay"));
		assertEquals(0, Get("CardFay", "Capital0"));

		// 674: a type not held whole, then type 2 (pool i992003)
		Has(Run("custom CardFay 674 1"), "CardFay msgbox 0 lg_Card_ExReward_Fail");
		Has(Run("custom CardFay 674 2"), "CardFay sysinfo 1 lg_Card_Log_Exchange01 BlueSet,Item_i992003,1",
				"CardFay custom 311 2,i991011,0", "CardFay custom 312 1", "CardFay custom 314 i992003,1");
		assertEquals(1, k.Call(() -> Pack().GetPackItemCount(P("CardFay"), "i992003")));

		// type 1 twice: every 2nd exchange also gives the special prize, announced to the world
		Use("CardFay", "i991001", "i991002");
		Run("custom CardFay 674 1");
		Use("CardFay", "i991001", "i991002");
		Has(Run("custom CardFay 674 1"), "CardFay sysinfo 1 lg_Card_Log_Exchange02 GreenSet,Item_i99200",
				"world sysinfo 5 lg_Card_Log_Exchange03 CardFay,Item_i992009,1");
		assertEquals(1, k.Call(() -> Pack().GetPackItemCount(P("CardFay"), "i992009")));

		// 672: [tab, qualities], then per type: open flag, server-wide count (domain), own count
		Has(Run("custom CardFay 672 1", "custom CardFay 672 2", "custom CardFay 672 3"), "CardFay custom 313 1,1,1,1,2,2",
				"CardFay custom 313 2,2,2,1,1,1", "CardFay msgbox 0 lg_Card_CardBug02");
		// 673: newest first
		String out = Run("custom CardFay 673");
		Has(out, "lg_Card_Log_Exchange04|2:GreenSet|2:Item_i99200", "lg_Card_Log_Exchange01|2:BlueSet|2:Item_i992003|1:1");
		assertTrue(out.indexOf("Exchange04") < out.indexOf("BlueSet"), out);

		// a full pack refuses the exchange before any card is used
		Use("CardFay", "i991001", "i991002");
		Give("CardFay", "i991011", Free("CardFay"));
		Has(Run("custom CardFay 674 1"), "CardFay sysinfo 1 lg_CardPrize_Max");
		assertEquals("i991001 i991002 - - - - - -", Box("CardFay"));
	}
}
