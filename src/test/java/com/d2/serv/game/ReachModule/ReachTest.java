package com.d2.serv.game.ReachModule;

import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.game.ItemModule.PackSystem;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Month sign-in, repute and exchanges through the console; the mixinfo domain (ReachInfo) answers. */
public class ReachTest
{
	static GameServer s_Server;
	static GameKernel k;
	static ByteArrayOutputStream s_Out = new ByteArrayOutputStream();
	/** 2030-03-10, inside the 12:00-12:30 exchange window of SighInCfg.ini */
	static final LocalDateTime DAY = LocalDateTime.of(2030, 3, 10, 12, 5);

	@BeforeAll
	static void Start()
	{
		At(DAY);
		s_Server = GameServer.Start(".", new PrintStream(s_Out, true));
		k = s_Server.GetKernel();
	}

	@AfterAll
	static void Stop()
	{
		s_Server.Stop();
		GameClock.Reset();
	}

	static int At(LocalDateTime t)
	{
		int s = (int) t.atZone(ZoneId.systemDefault()).toEpochSecond();
		GameClock.Set(s);
		return s;
	}

	/** Sets the clock and runs the due heartbeats; the domain may fire them before Execute, so the output counts from before */
	static String RunAt(LocalDateTime t)
	{
		int from = s_Out.size();
		At(t);
		Run("");
		return s_Out.toString().substring(from);
	}

	static String Run(String line)
	{
		int from = s_Out.size();
		s_Server.Execute(line);
		return s_Out.toString().substring(from);
	}

	static int Get(String name, int prop)
	{
		return k.Call(() -> k.QueryInt(k.FindPlayer(name), prop));
	}

	static void Set(String name, int prop, int value)
	{
		k.Call(() -> { k.SetInt(k.FindPlayer(name), prop, value); return null; });
	}

	static int Count(String name, String config)
	{
		return k.Call(() -> ((PackSystem) k.FindModule("PackSystem")).GetPackItemCount(k.FindPlayer(name), config));
	}

	/** Logs in, opens today's sign-in (a play count at its threshold) and claims it */
	static void SignedIn(String name)
	{
		Run("login " + name + " 0");
		Set(name, PropertyIndex.SGateCount, 2);
		Run("custom " + name + " 710");
		assertTrue(Run("custom " + name + " 711").contains(name + " msgbox 0 lg_MonthSighIn_AddIntegral 10"));
	}

	@Test
	void SignInStatusOnceDaysAndResets()
	{
		Run("login Ann 0");
		// Status 0 with no play, 1 below every threshold, 2 once a count reaches its threshold (SighInScore.ini).
		int[][] counts = { { PropertyIndex.SGateCount, 0, 0 }, { PropertyIndex.SGateCount, 1, 1 }, { PropertyIndex.EntryTollGateSceneTimes, 1, 2 } };
		for (int[] c : counts)
		{
			Set("Ann", c[0], c[1]);
			assertTrue(Run("custom Ann 710").contains("Ann custom 332 "));
			assertEquals(c[2], Get("Ann", PropertyIndex.ReachStatus));
			if (c[2] < 2)
				assertTrue(Run("custom Ann 711").contains("Ann msgbox 0 lg_MonthSighIn_SighInError"));
		}
		Run("custom Ann 711");
		assertEquals(10, Get("Ann", PropertyIndex.ReachScore));
		assertEquals(3, Get("Ann", PropertyIndex.ReachStatus));
		assertTrue(Run("custom Ann 711").contains("lg_MonthSighIn_SighInError"));
		assertEquals(10, Get("Ann", PropertyIndex.ReachScore));
		assertEquals("Ann custom 334 10\n", Run("custom Ann 715"));
		// Repute votes count per day: a new day clears them.
		Set("Ann", PropertyIndex.ReachRepute, 4);
		Run("custom Ann 710");
		assertEquals(4, Get("Ann", PropertyIndex.ReachRepute));
		At(DAY.plusDays(1));
		Run("custom Ann 710");
		assertEquals(0, Get("Ann", PropertyIndex.ReachRepute));
		assertEquals(10, Get("Ann", PropertyIndex.ReachScore));
		// The day's first ticket-boss attack clears the day's counts and the signed status: one sign-in a day.
		assertTrue(Run("custom Ann 711").contains("lg_MonthSighIn_SighInError"));
		k.Call(() -> ((PackSystem) k.FindModule("PackSystem")).PlacePackItemList(k.FindPlayer("Ann"), new ArrayList<PlaceItemInfo>(List.of(new PlaceItemInfo("i148018", 1)))));
		Run("select Ann npc n800006");
		Run("custom Ann 710");
		assertTrue(Run("custom Ann 711").contains("Ann msgbox 0 lg_MonthSighIn_AddIntegral 10"));
		assertTrue(Run("custom Ann 711").contains("lg_MonthSighIn_SighInError"));
		assertEquals("Ann custom 334 10,11\n", Run("custom Ann 715"));
		// A new month while online clears the score and the signed days.
		At(DAY.plusMonths(1).withDayOfMonth(1));
		Run("custom Ann 710");
		assertEquals(0, Get("Ann", PropertyIndex.ReachScore));
		assertEquals("Ann custom 334\n", Run("custom Ann 715"));
		At(DAY);
	}

	@Test
	void Repute()
	{
		Run("login Bob 0");
		Set("Bob", PropertyIndex.SGateCount, 2);
		Run("custom Bob 710");
		// Votes need today's sign-in.
		assertEquals("", Run("custom Bob 713 6"));
		Run("custom Bob 711");
		// Month 3 holds special rows 6-8; 714 lists them with their repute, highest first.
		assertTrue(Run("custom Bob 714").startsWith("Bob custom 333 "));
		assertEquals("Bob msgbox 0 lg_MonthSighIn_AddIntegralSucess GiftA,1\n", Run("custom Bob 713 6"));
		assertEquals(1, Get("Bob", PropertyIndex.ReachRepute));
		assertTrue(Run("custom Bob 714").startsWith("Bob custom 333 6,1,"));
		// An id that is not this month's is refused and does not count.
		assertEquals("Bob msgbox 0 lg_MonthSighIn_AddIntegralError\n", Run("custom Bob 713 0"));
		assertEquals(1, Get("Bob", PropertyIndex.ReachRepute));
		// At the daily cap (UpPopCount 5) nothing is asked.
		Set("Bob", PropertyIndex.ReachRepute, 5);
		assertEquals("", Run("custom Bob 713 6"));
	}

	@Test
	void NormalExchange()
	{
		SignedIn("Cid");
		// Month 3 offers sections 4 (i994001, cost 10) and 5 (i994002 equipment, cost 30).
		assertTrue(Run("custom Cid 712 5").contains("Cid msgbox 0 lg_MonthSighIn_IntegralNotEnough"));
		assertTrue(Run("custom Cid 712 0").contains("Cid msgbox 0 lg_MonthSighIn_ExchangeError"));
		assertTrue(Run("custom Cid 712").contains("Cid msgbox 0 lg_CountMark_Error"));
		assertTrue(Run("custom Cid 712 4").contains("Cid msgbox 0 lg_MonthSighIn_ExchangeSucessNormal 1,ReachGift"));
		assertEquals(0, Get("Cid", PropertyIndex.ReachScore));
		assertEquals(1, Count("Cid", "i994001"));
		Set("Cid", PropertyIndex.ReachScore, 30);
		Run("custom Cid 712 5");
		assertEquals(0, Get("Cid", PropertyIndex.ReachScore));
		assertEquals(2, k.Call(() -> k.QueryInt(k.GetBoxItem(k.GetViewBox(k.FindPlayer("Cid"), 2), 1), PropertyIndex.EquipIdentifyPropCount)));
		// A full pack refuses and keeps the score.
		Set("Cid", PropertyIndex.ReachScore, 30);
		PlaceItemInfo fill = new PlaceItemInfo("i994002", 23);
		assertTrue(k.Call(() -> ((PackSystem) k.FindModule("PackSystem")).PlacePackItemList(k.FindPlayer("Cid"), new ArrayList<PlaceItemInfo>(List.of(fill)))));
		assertTrue(Run("custom Cid 712 5").contains("Cid msgbox 0 lg_NatMatch_Sysinfo_101"));
		assertEquals(30, Get("Cid", PropertyIndex.ReachScore));
	}

	@Test
	void SpecialExchange()
	{
		Run("login Dan 0");
		// 332: now, window start, end, end, then "id,num,cost,stock" for the three drawn slots.
		String[] v = Run("custom Dan 710").trim().split(" ")[3].split(",");
		int start = Integer.parseInt(v[1]);
		GameClock.Set(start + 300);
		Set("Dan", PropertyIndex.ReachScore, 1000);
		// [id, count, slot, config]: the config and count only try the pack; the domain names what is placed.
		String slot0 = v[4] + " " + v[5] + " 0 i994101";
		String out = Run("custom Dan 716 " + slot0);
		assertTrue(out.contains("Dan msgbox 0 lg_MonthSighIn_ExchangeSucessNormal " + v[5] + ",Gift"));
		assertTrue(out.matches("(?s).*Dan custom 336 129,i99410.,,," + v[6] + "," + v[5] + ",Gift.,1\n.*"));
		assertTrue(out.contains("Dan custom 335 0,"));
		assertEquals(1, Count("Dan", out.split("Dan custom 336 129,")[1].substring(0, 7)));
		assertEquals(1000 - Integer.parseInt(v[6]), Get("Dan", PropertyIndex.ReachScore));
		assertEquals(start + 300, Get("Dan", PropertyIndex.ReachChangeItemCD1), 1);
		// Slot 0 again within its 30 s CD; a wrong id for the slot; too little score.
		assertTrue(Run("custom Dan 716 " + slot0).contains("Dan msgbox 0 lg_MonthSighIn_ExchangeCD"));
		assertTrue(Run("custom Dan 717 99 1 1 i994101").contains("Dan msgbox 0 lg_MonthSighIn_ExchangeOut"));
		Set("Dan", PropertyIndex.ReachScore, 1);
		assertTrue(Run("custom Dan 717 " + v[8] + " 1 1 i994101").contains("lg_MonthSighIn_ExchangeOut"));
		// Slot 2 holds two (pool 2): the second sells it out and is announced with the minutes since the start.
		Set("Dan", PropertyIndex.ReachScore, 1000);
		String slot2 = "custom Dan 718 " + v[12] + " 1 2 i994101";
		Run(slot2);
		assertTrue(Run(slot2).contains("world sysinfo 1 lg_MonthSighIn_SystemAnnounce4 5,Gift"));
		assertTrue(Run(slot2).contains("Dan msgbox 0 lg_MonthSighIn_ExchangeOut"));
		// Outside the window.
		GameClock.Set(start - 60);
		assertTrue(Run("custom Dan 717 " + v[8] + " 1 1 i994101").contains("lg_MonthSighIn_AddIntegralError2"));
		At(DAY);
	}

	/** ReachInfo's beats (6 s) announce the coming window, its opening, and at its end draw new items (then pause 15 s, not blocking the domain) */
	@Test
	void TimersAnnounceAndDraw()
	{
		LocalDateTime day = DAY.plusMonths(2);
		assertEquals("world sysinfo 1 lg_MonthSighIn_SystemAnnounce1 12,0\n", RunAt(day.withHour(11).withMinute(0).withSecond(3)));
		assertEquals("world sysinfo 1 lg_MonthSighIn_SystemAnnounce6\n", RunAt(day.withHour(12).withMinute(0).withSecond(3)));
		assertTrue(assertTimeout(Duration.ofSeconds(5), () -> RunAt(day.withHour(12).withMinute(30).withSecond(8))).matches("world sysinfo 1 lg_MonthSighIn_SystemAnnounce2 Gift.,Gift.,Gift.\n"));
		Run("login Eve 0");
		int start = At(day.withHour(20).withMinute(30));
		assertTrue(Run("custom Eve 710").contains("Eve custom 332 " + start + "," + start + "," + (start + 1800) + ","));
		// 610 votes for GiftA (id 12 in May) round GiftB's weight in pool 1 to 0: slot 1 still draws GiftB, the one left
		for (int i = 0; i < 610; i++)
			Run("domain mixinfo 192 Eve 12");
		assertTrue(Run("custom Eve 714").startsWith("Eve custom 333 12,610,"));
		assertEquals("world sysinfo 1 lg_MonthSighIn_SystemAnnounce2 GiftA,GiftB,GiftA\n", assertTimeoutPreemptively(Duration.ofSeconds(5), () -> RunAt(day.withHour(21).withMinute(0).withSecond(8))));
		At(DAY);
	}
}
