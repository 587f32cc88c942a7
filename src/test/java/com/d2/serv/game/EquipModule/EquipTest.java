/*
 * Equipment tests that start a new server before each test, log Ann in under nation 0 and drive
 * her through console lines. Run clears the captured output first, so it returns only that line's
 * trimmed output. Give, Set and Level change state inside k.Call, while At, Find and Item turn
 * items into the "view pos" text that move and select take and back. Views used: 2 is the quick
 * bar, 1 the pack, 67 the dragon change box, 47 the ring exchange box, and 20 holds worn
 * equipment.
 */
package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Interface.IEquipChangeSystem;
import com.d2.serv.game.Interface.IEquipSystem;
import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IRingExchangeSystem;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** Dragon equipment change (684), ring exchange (506) and the equip rules, through the running server. */
public class EquipTest
{
	GameServer s;
	GameKernel k;
	FIXEDNESSID ann;
	/**
	 * Receives all console output; Run empties it before each line.
	 */
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	IIdentifySystem identify;

	@BeforeEach
	void Start()
	{
		// A fresh server per test, so items, levels and records never leak from one test to
		// another.
		s = GameServer.Start(".", new PrintStream(out, true));
		k = s.GetKernel();
		identify = (IIdentifySystem) k.FindModule("IdentifySystem");
		s.Execute("login Ann 0");
		ann = k.FindPlayer("Ann");
	}

	@AfterEach
	void Stop()
	{
		s.Stop();
	}

	String Run(String line)
	{
		out.reset();
		s.Execute(line);
		// Trimming drops the trailing newline, so a single message can be compared whole with
		// assertEquals.
		return out.toString().trim();
	}

	/** Puts a new item of config cfg into the pack; identify > 0 gives it that many identified properties. */
	FIXEDNESSID Give(String cfg, int identify)
	{
		return k.Call(() ->
		{
			FIXEDNESSID item = k.Create(cfg);
			((IPackSystem) k.FindModule("PackSystem")).AutoPlaceItemToBox(ann, item);
			// The count alone does not fill IdentifyPropRec; FlushEquipIdentifyProp writes the
			// rows, and a ring given a count without the flush is refused by the ring exchange
			// box.
			if (identify > 0)
			{
				this.identify.SetEquipIdentifyPropCount(item, Args(identify));
				this.identify.FlushEquipIdentifyProp(item);
			}
			return item;
		});
	}

	/** "view pos" of an item in the pack */
	String At(FIXEDNESSID item)
	{
		// Any item whose parent is not view 2's box is reported as view 1, so this fits only items
		// in the quick bar or the pack.
		return (k.Parent(item).equals(k.GetViewBox(ann, 2)) ? "2 " : "1 ") + k.GetPos(item);
	}

	void Level(int level)
	{
		Set(ann, PropertyIndex.Level, level);
	}

	static VarList Args(Object... values)
	{
		VarList args = new VarList();
		for (Object v : values)
		{
			// Only FIXEDNESSID and Integer values are expected; anything else fails the Integer
			// cast with a ClassCastException.
			if (v instanceof FIXEDNESSID)
				args.AddObject((FIXEDNESSID) v);
			else
				args.AddInt((Integer) v);
		}
		return args;
	}

	FIXEDNESSID Slot(int view)
	{
		return k.GetBoxItem(k.GetViewBox(ann, view), 0);
	}

	/** "view pos" of the first item of config cfg in the quick bar or the pack */
	String Find(String cfg)
	{
		// The quick bar is searched before the pack, positions 0 to 19 in each; no match gives "".
		for (int view : new int[] { 2, 1 })
			for (int i = 0; i < 20; i++)
				if (k.GetConfig(k.GetBoxItem(k.GetViewBox(ann, view), i)).equals(cfg))
					return view + " " + i;
		return "";
	}

	FIXEDNESSID Item(String at)
	{
		String[] v = at.split(" ");
		// Reverse of At and Find: parses "view pos" and reads that box slot.
		return k.GetBoxItem(k.GetViewBox(ann, Integer.parseInt(v[0])), Integer.parseInt(v[1]));
	}

	/**
	 * As a player gets there: the day-1 rookie bag holds a weapon of dragon type 2 and a ring with 2 identified
	 * properties; the end of the rookie line gives the experience book for level 20.
	 */
	void Rookie()
	{
		Run("custom Ann 683 1");
		Run("select Ann " + Find("i159110"));
		Run("select Ann " + Find("i160050"));
		for (int task = 90000; task <= 90015; task++)
			Run("custom Ann 11 " + task);
		assertEquals("Ann msgbox 0 lg_GiftID_Prompt3 1,ExpBook", Run("custom Ann 685 1"));
		Run("select Ann " + Find("i995004"));
		assertEquals(20, k.QueryInt(ann, PropertyIndex.Level));
	}

	@Test
	void DragonEquipmentChange()
	{
		// View 67 is present right after login, before any rookie step.
		assertTrue(k.FindView(ann, 67));
		Rookie();
		String at = Find("i993003");
		FIXEDNESSID sword = Item(at);
		Run("move Ann " + at + " 67 0");
		assertEquals(sword, Slot(67));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// The 521 log line goes to System.err, so it is captured and the old stream put back
		// before any assertion can fail.
		System.setErr(new PrintStream(err, true));
		String shown = Run("custom Ann 684");
		System.setErr(old);
		assertEquals("Ann msgbox 0 lg_DragonExchange_prompt4", shown);
		FIXEDNESSID made = Slot(67);
		assertFalse(k.Exists(sword));
		assertEquals("i993004", k.GetConfig(made));
		assertEquals(2, k.QueryInt(made, PropertyIndex.EquipIdentifyPropCount));
		assertEquals(1, k.QueryInt(made, PropertyIndex.ItemBindingStatus));
		// The log line names the old and new configs: i993003 in, i993004 out, and the new item is
		// bound with 2 identified properties.
		assertTrue(err.toString().contains(" 521 1 i993003 i993004"));
		// out of the box only into a pack view
		Run("move Ann 67 0 20 0");
		assertEquals(made, Slot(67));
		Run("move Ann 67 0 " + at);
		assertEquals(made, Item(at));
	}

	@Test
	void DragonEquipmentChangeRefusals()
	{
		FIXEDNESSID sword = Give("i993001", 0);
		Run("move Ann " + At(sword) + " 67 0");
		Level(30);
		// The same i993001 gets prompt1 at Level 30 and prompt2 at Level 35.
		assertEquals("Ann msgbox 0 lg_DragonExchange_prompt1", Run("custom Ann 684"));
		Level(35);
		assertEquals("Ann msgbox 0 lg_DragonExchange_prompt2", Run("custom Ann 684"));
		Run("move Ann 67 0 1 0");
		FIXEDNESSID ring = Give("i993101", 0);
		Run("move Ann " + At(ring) + " 67 0");
		// A ring in the box also gets prompt2 and is left where it is.
		assertEquals("Ann msgbox 0 lg_DragonExchange_prompt2", Run("custom Ann 684"));
		assertEquals(ring, Slot(67));
	}

	@Test
	void EquipChangeBoxTakesEquipFromPackOnly()
	{
		FIXEDNESSID bread = Give("i996002", 0);
		Run("move Ann " + At(bread) + " 67 0");
		// Bread is refused by box 67, so its slot 0 stays empty.
		assertFalse(k.Exists(Slot(67)));
		Level(30);
		FIXEDNESSID sword = Give("i993001", 0);
		Run("move Ann " + At(sword) + " 20 0");
		assertEquals(sword, Slot(20));
		IEquipChangeSystem change = (IEquipChangeSystem) k.FindModule("EquipChangeSystem");
		// With the sword worn, adding it from view 20 into 67 position 0 returns 0, so only items
		// coming from the pack are taken.
		assertEquals(0, (int) k.Call(() -> change.OnTestAdd(ann, Args(sword, 20, 67, 0))));
	}

	@Test
	void RingExchange()
	{
		assertTrue(k.FindView(ann, 47));
		Rookie();
		FIXEDNESSID ring = Item(Find("i993102"));
		Run("move Ann " + Find("i993102") + " 47 0");
		assertEquals(ring, Slot(47));
		String sent = Run("custom Ann 506 1");
		// The message starts with the new ring's item name and the count 2, then lists the two
		// identify ids; the endsWith check matches them against rows 0 and 1 of the new ring's
		// IdentifyPropRec.
		assertTrue(sent.startsWith("Ann custom 252 ItemName_i993101,2,"), sent);
		assertFalse(k.Exists(ring));
		assertFalse(k.Exists(Slot(47)));
		FIXEDNESSID made = Item(Find("i993101"));
		assertEquals(2, k.GetRecordRows(made, RecordIndex.IdentifyPropRec));
		assertTrue(sent.endsWith(k.QueryRecordInt(made, RecordIndex.IdentifyPropRec, 0, 0) + "," + k.QueryRecordInt(made, RecordIndex.IdentifyPropRec, 1, 0)));
		// Column 0 of RingExRec's first row is 1, which is what blocks the second exchange below.
		assertEquals(1, k.QueryRecordInt(ann, RecordIndex.RingExRec, 0, 0));
		// once only
		Run("move Ann " + At(Give("i993102", 1)) + " 47 0");
		assertEquals("Ann msgbox 0 RingExchange_Err_Done", Run("custom Ann 506 1"));
	}

	@Test
	void RingExchangeRefusals()
	{
		// missing ring, wrong argument count, low level
		Level(25);
		// At Level 25 with an empty box, nothing at all is printed.
		assertEquals("", Run("custom Ann 506 1"));
		FIXEDNESSID ring = Give("i993102", 2);
		Run("move Ann " + At(ring) + " 47 0");
		// Both the missing argument and the extra argument are refused silently, so the two
		// outputs joined stay empty.
		assertEquals("", Run("custom Ann 506") + Run("custom Ann 506 1 1"));
		// At Level 25, id 2 asks for 40; at Level 10, id 1 asks for 20.
		assertEquals("Ann msgbox 0 ExchangeRing_NoLevel 40", Run("custom Ann 506 2"));
		Level(10);
		assertEquals("Ann msgbox 0 ExchangeRing_NoLevel 20", Run("custom Ann 506 1"));
		// above id 1's levels (20-39)
		Level(40);
		// At Level 40, id 1 is refused silently and the ring stays in the box.
		assertEquals("", Run("custom Ann 506 1"));
		assertEquals(ring, Slot(47));
		// wrong ring: no identify property left
		Level(25);
		Set(ring, PropertyIndex.EquipIdentifyPropCount, 0);
		assertEquals("", Run("custom Ann 506 1"));
		Set(ring, PropertyIndex.EquipIdentifyPropCount, 2);
		// full pack
		for (int i = 0; i < 25; i++)
			Give("i993001", 0);
		// 25 more swords leave no pack room, so the exchange is refused silently, the ring stays
		// and RingExRec gets no row.
		assertEquals("", Run("custom Ann 506 1"));
		assertEquals(ring, Slot(47));
		assertEquals(0, k.GetRecordRows(ann, RecordIndex.RingExRec));
	}

	@Test
	void RingExBoxTakesIdentifiedRingsOfLevel20()
	{
		// A sword, an identified i993100, an unidentified i993101 and bread are each refused by
		// box 47.
		for (FIXEDNESSID item : new FIXEDNESSID[] { Give("i993001", 2), Give("i993100", 2), Give("i993101", 0), Give("i996002", 0) })
		{
			Run("move Ann " + At(item) + " 47 0");
			assertFalse(k.Exists(Slot(47)));
		}
		FIXEDNESSID unflushed = Give("i993101", 0);
		k.Call(() ->
		{
			identify.SetEquipIdentifyPropCount(unflushed, Args(2));
			return null;
		});
		Run("move Ann " + At(unflushed) + " 47 0");
		assertFalse(k.Exists(Slot(47)));
	}

	@Test
	void SelectExchangeLevelFromMenu()
	{
		IRingExchangeSystem ring = (IRingExchangeSystem) k.FindModule("RingExchangeSystem");
		Level(25);
		out.reset();
		// Menu option 10 returns 1 and sends "custom 251 1"; option 11 returns 0 and, at Level 25,
		// shows the level-40 msgbox.
		assertEquals(1, (int) k.Call(() -> ring.OnSelectExChangeLevel(ann, 10)));
		assertEquals(0, (int) k.Call(() -> ring.OnSelectExChangeLevel(ann, 11)));
		assertEquals("Ann custom 251 1\nAnn msgbox 0 ExchangeRing_NoLevel 40", out.toString().trim());
	}

	@Test
	void IdentifyRules()
	{
		FIXEDNESSID ring = Give("i993101", 0);
		assertFalse(identify.IsEquipIdentifyed(ring));
		Set<Integer> ids = new HashSet<Integer>();
		k.Call(() ->
		{
			identify.SetEquipIdentifyPropCount(ring, Args(4));
			identify.FlushEquipIdentifyProp(ring);
			for (int i = 0; i < k.GetRecordRows(ring, RecordIndex.IdentifyPropRec); i++)
				ids.add(k.QueryRecordInt(ring, RecordIndex.IdentifyPropRec, i, 0));
			return null;
		});
		// The set drops duplicates, so a size of 4 shows the four rows carry different ids, all
		// from 1001 to 1006.
		assertEquals(4, ids.size());
		assertTrue(Set.of(1001, 1002, 1003, 1004, 1005, 1006).containsAll(ids));
		assertTrue(identify.IsEquipIdentifyed(ring));
		assertEquals(1, k.QueryInt(ring, PropertyIndex.EquipCanIdentify));
		// The most identify properties: 2 for i993001, 4 for i993101, 0 for bread.
		assertEquals(2, identify.GetEquipIdentifyMaxCount("i993001"));
		assertEquals(4, identify.GetEquipIdentifyMaxCount("i993101"));
		assertEquals(0, identify.GetEquipIdentifyMaxCount("i996002"));
	}

	void Set(FIXEDNESSID obj, int prop, int value)
	{
		k.Call(() ->
		{
			k.SetInt(obj, prop, value);
			return null;
		});
	}

	@Test
	void EquipRules()
	{
		IEquipSystem equip = (IEquipSystem) k.FindModule("EquipSystem");
		Level(35);
		FIXEDNESSID low = Give("i993001", 0), high = Give("i993002", 0), bread = Give("i996002", 0);
		// At Level 35, i993002 gives code 1 and bread gives code 2; the move of i993002 into view
		// 20 is then refused.
		assertEquals(1, equip.CanEquip(ann, high, 0));
		assertEquals(2, equip.CanEquip(ann, bread, 0));
		Run("move Ann " + At(high) + " 20 0");
		Run("move Ann " + At(low) + " 20 1");
		// Only the low sword lands, at equip position 1; position 0 stays empty, and the worn
		// sword now gives code 5.
		assertFalse(k.Exists(equip.GetEquipByPos(ann, 0)));
		assertEquals(low, equip.GetWeapon(ann));
		assertEquals(5, equip.CanEquip(ann, low, 1));
		// job: 0 on the item fits every role; else the role needs that job
		Set(high, PropertyIndex.EquipUseLevel, 0);
		Set(high, PropertyIndex.EquipJob, 2);
		// Once use level 0 and job 2 are set on the item, Ann gets 3 before her job is set, 4 with
		// job 1 and 0 with job 2, and only then does the move succeed.
		assertEquals(3, equip.CanEquip(ann, high, 0));
		Set(ann, PropertyIndex.Job, 1);
		assertEquals(4, equip.CanEquip(ann, high, 0));
		Set(ann, PropertyIndex.Job, 2);
		assertEquals(0, equip.CanEquip(ann, high, 0));
		Run("move Ann " + At(high) + " 20 0");
		// loading refreshes the effects: a worn item the role no longer meets is covered
		Level(20);
		Set(high, PropertyIndex.ItemBindingStatus, 1);
		Run("logout Ann");
		Run("login Ann");
		// After Level drops to 20 and logging in again, the high item's EquipEffect is 1 and it is
		// left out of GetEquipBoxAllItem, which lists only the low sword.
		assertEquals(1, k.QueryInt(high, PropertyIndex.EquipEffect));
		assertEquals(0, k.QueryInt(low, PropertyIndex.EquipEffect));
		assertEquals(java.util.List.of(low), equip.GetEquipBoxAllItem(ann));
	}
}
