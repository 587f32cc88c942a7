/*
 * Chat tests on the server shared through ServerTest: each "custom <name> 40 <type> <text>
 * [target]" line is run and the test searches the printed lines, where a receiver's line carries
 * the type and the whisper sender's own echo carries 101 instead of 1. All methods share one
 * server, one game clock and these logins, so clock advances carry over from one test to the next.
 */
package com.d2.serv.game.ChatModule;

import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.ServerTest;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatTest extends ServerTest
{
	@BeforeAll
	static void Login()
	{
		// Ann and Bob log in under nation 0 and Cid under nation 1, which decides who receives
		// type 2 and type 3 lines.
		Run("login Ann 0");
		Run("login Bob 0");
		Run("login Cid 1");
	}

	@Test
	void Whisper()
	{
		String out = Run("custom Ann 40 1 hello Bob");
		assertTrue(out.contains("Bob custom 6 -1,0,0,1,Ann,hello,0,0,0\n"));
		assertTrue(out.contains("Ann custom 6 -1,0,0,101,Bob,hello,0,0,0"));
		// A second whisper sent at once is refused with FeedBack_Common_075; after the clock
		// moves, a whisper to a name that never logged in gets Common_PlayOutLine.
		assertTrue(Run("custom Ann 40 1 again Bob").contains("Ann sysinfo 2 FeedBack_Common_075"));
		GameClock.Advance(3);
		assertTrue(Run("custom Ann 40 1 hi Zed").contains("Ann sysinfo 2 Common_PlayOutLine"));
	}

	@Test
	void NationWorldAndCooldown()
	{
		String out = Run("custom Bob 40 2 hey");
		assertTrue(out.contains("Ann custom 6 -1,0,0,2,Bob,hey"));
		// Type 2 reaches only the sender's nation, so Cid, of nation 1, gets no line.
		assertFalse(out.contains("Cid custom"));
		GameClock.Advance(4);
		assertTrue(Run("custom Bob 40 2 hey").contains("Bob sysinfo 2 FeedBack_Common_077 6"));
		assertTrue(Run("custom Cid 40 3 all").contains("Cid sysinfo 2 FeedBack_Common_076"));
		// Type 3 is refused with FeedBack_Common_076 until Cid's Level is raised to 10; after that
		// it reaches both players of nation 0.
		k.Call(() -> { k.SetInt(k.FindPlayer("Cid"), PropertyIndex.Level, 10); return null; });
		out = Run("custom Cid 40 3 all");
		assertTrue(out.contains("Ann custom 6 -1,0,0,3,Cid,all") && out.contains("Bob custom 6 -1,0,0,3,Cid,all"));
	}

	@Test
	void TeamNearbyCompeteAndTrain()
	{
		assertTrue(Run("custom Cid 40 4 team").contains("Cid sysinfo 2 Common_NoTeam"));
		// Nearby reaches the players in the sender's scene: Ann and Bob are in the home scene of nation 0.
		assertTrue(Run("custom Bob 40 5 near").contains("Ann custom 6 -1,0,0,5,Bob,near"));
		// Compete chat shares the nearby cooldown; train chat goes to its channel, which nobody here joins.
		assertTrue(Run("custom Bob 40 6 vote").contains("Bob sysinfo 2 FeedBack_Common_075"));
		// The first train line prints nothing, not even an echo to Cid; a second one sent at once
		// hits the cooldown.
		assertEquals("", Run("custom Cid 40 10 train"));
		assertTrue(Run("custom Cid 40 10 train").contains("Cid sysinfo 2 FeedBack_Common_075"));
	}

	@Test
	void ExpiredFilmRowsArePrunedAndTheNextRowIsRead()
	{
		Run("login Eve 3");
		k.Call(() ->
		{
			int now = k.GetGameWorldNow();
			// One row expires a second before now and the other a hundred seconds after; after the
			// chat the last flag reads 1 and only one row is left.
			k.AddRecordRows(k.FindPlayer("Eve"), RecordIndex.AutoDelItemRecord, -1, Args("i190245", now - 1));
			return k.AddRecordRows(k.FindPlayer("Eve"), RecordIndex.AutoDelItemRecord, -1, Args("i190245", now + 100));
		});
		assertTrue(Run("custom Eve 40 5 x").contains("Eve custom 6 -1,0,0,5,Eve,x,0,0,1"));
		assertEquals(1, (int) k.Call(() -> k.GetRecordRows(k.FindPlayer("Eve"), RecordIndex.AutoDelItemRecord)));
	}

	@Test
	void Muted()
	{
		Run("login Dee 2");
		ChatSystem chat = (ChatSystem) k.FindModule("ChatSystem");
		// Once KillChat has run for Dee, sends of type 2, type 5 and a whisper are each refused
		// with FeedBack_Common_162.
		k.Call(() -> chat.KillChat(k.FindPlayer("Dee"), 100, 60));
		for (String send : new String[] { "2 x", "5 x", "1 x Bob" })
			assertTrue(Run("custom Dee 40 " + send).contains("Dee sysinfo 2 FeedBack_Common_162"));
	}
}
