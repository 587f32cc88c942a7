/*
 * Checks the domain layer two ways. The mixinfo and home domains of the shared server are driven
 * with domain console lines and read back through the kernel and domainrec output. The other tests
 * register a domain "t" through a new DomainAccess; its Server stores the IDomain in s_Domain when
 * InitServer runs, the test writes to it directly, and the game side reads it through the access.
 * Wait spins until the access is idle, so each check sees everything queued before it, and
 * StopAccess ends the access after each test.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.ServerTest;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.DomainRecordDefine;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 两项工作通过 GameServer.Start 和控制台; domain 规则用一个像启动时那样登记的测试 domain, 从游戏一方读回。
 */
public class DomainTest extends ServerTest
{
	/**
	 * Set by InitServer, so it holds the domain of the latest Access call.
	 */
	static IDomain s_Domain;
	/**
	 * Counts H_Again calls; the field is static because the heartbeat is declared by class and
	 * method name.
	 */
	static int s_Beats;

	DomainAccess m_Access;

	public static class Server implements IDomainServer
	{
		public void InitServer(IDomain domain)
		{
			s_Domain = domain;
			// Field "f" becomes field 0, the index every test uses; creating it a second time
			// returns false.
			domain.CreateField("f");
		}

		public void DomainMessage(IDomain domain, int id, String from, VarList msg)
		{
		}
	}

	/**
	 * Heartbeat 7 handler: after counting a beat it adds one more single beat at 60000, so it
	 * fires once per 60 s of game clock until RemoveHeart.
	 */
	public static void H_Again(Integer field, Long time, Integer count)
	{
		s_Beats++;
		s_Domain.AddHeartBeatCount(field, 7, 60000, 1);
	}

	@AfterEach
	void StopAccess()
	{
		// Null when the test never called Access.
		if (m_Access != null)
			m_Access.Stop();
	}

	/** 运行控制台行, 给出以 prefix 开头的输出行 */
	static List<String> Lines(String prefix, String... lines)
	{
		s_Out.reset();
		Run(lines);
		return Out(prefix);
	}

	static List<String> Out(String prefix)
	{
		// Splits on any line break, so the prefix filter works with either line ending.
		return Arrays.stream(s_Out.toString().split("\\R")).filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
	}

	/** 测试 domain, 编号 0 */
	DomainAccess Access()
	{
		m_Access = new DomainAccess(k);
		m_Access.Add("t", new Server());
		// Waiting until idle makes sure InitServer has run and s_Domain is set before the caller
		// uses it.
		Wait();
		return m_Access;
	}

	void Wait()
	{
		while (!m_Access.IsIdle())
			Thread.onSpinWait();
	}

	@Test
	public void MixInfoGmMessages()
	{
		int d = DomainDefine.SERVER_MIXINFO, f = DomainDefine.REACH_CHANGE_ITEM;
		int rec = k.FindDomainRecordIndex(d, f, "ReachChangeItemRec");
		// fight 没有服务器, 也得到编号
		assertTrue(DomainDefine.SERVER_FIGHT >= 0 && DomainDefine.SERVER_FIGHT != d);
		Lines("Gm ", "login Gm"); // what the modules send at login
		// Of the six GM lines only three answer Gm: the 9996 clear reports success, and 9996 with
		// an unknown field or record reports index -1; the bad 9999 property, 9997 and 9998 print
		// nothing to Gm.
		assertEquals(List.of("Gm sysinfo 10 |mixinfo|reachchangeitem|ReachChangeItemRec| clear success!!!",
			"Gm sysinfo 10 --!!!error: fieldIndex == -1", "Gm sysinfo 10 --!!!error: recIndex == -1"),
			Lines("Gm ", "domain mixinfo 9999 reachchangeitem NoProp 5",
				"domain mixinfo 9997 reachchangeitem ReachChangeItemRec 0 1 5", "domain mixinfo 9998 Gm",
				"domain mixinfo 9996 Gm reachchangeitem ReachChangeItemRec", "domain mixinfo 9996 Gm nofield ReachChangeItemRec",
				"domain mixinfo 9996 Gm reachchangeitem NoRec"));
		assertTrue(rec >= 0);
		// The 9996 clear was the last change to this record, so it has no rows.
		assertEquals(0, k.GetDomainRecordRows(d, f, rec));
		assertEquals(List.of("domainrec mixinfo reachchangeitem ReachChangeItemRec 0"), Lines("domainrec", "domainrec mixinfo reachchangeitem ReachChangeItemRec"));
		// The six parts' fields and properties are there for the game side's indexes and for 9999.
		for (int index : new int[] { DomainDefine.MIXINFO_FIELD_VIRTUALSHOP, DomainDefine.MIXINFO_FIELD_NATIONDATA, DomainDefine.MIXINFO_FIELD_GIFT,
				DomainDefine.MIXINFO_FIELD_ITEMINFO, DomainDefine.MIXINFO_FIELD_OPENBOXCONFIG, DomainRecordDefine.WORLD_EXPMUL,
				DomainRecordDefine.WORLD_CAPMUL, DomainRecordDefine.WORLD_DROPMUL, DomainRecordDefine.NATIONDATA_MINNATION, DomainRecordDefine.NATIONDATA_MAXNATION })
			assertTrue(index >= 0);
		// The unknown property and unknown field lines leave WorldExpMul at the 2 set first.
		Run("domain mixinfo 9999 worldconfig WorldExpMul 2", "domain mixinfo 9999 worldconfig NoProp 5", "domain mixinfo 9999 nofield WorldExpMul 5");
		assertEquals(List.of("domainrec mixinfo worldconfig WorldExpMul 2"), Lines("domainrec", "domainrec mixinfo worldconfig WorldExpMul"));
	}

	@Test
	public void FriendDeletionRecords()
	{
		int d = DomainDefine.SERVER_HOME, f = DomainDefine.HOME_FIELD_FRIEND;
		assertEquals(-1, k.FindDomainRecordIndex(d, f, "BobdelFriends"));
		// "232 A B" files A under the record named B plus "delFriends", created on first use; the
		// repeated Ann/Bob pair is not added again, so Bob's record holds Ann and Cid.
		Run("domain home 232 Ann Bob", "domain home 232 Cid Bob", "domain home 232 Ann Bob", "domain home 232 Bob Cid");
		int rec = k.FindDomainRecordIndex(d, f, "BobdelFriends");
		assertEquals(2, k.GetDomainRecordRows(d, f, rec));
		assertEquals(1, k.FindDomainRecordString(d, f, rec, 0, "Cid"));
		assertEquals(List.of("domainrec home friend BobdelFriends 2 Ann Cid"), Lines("domainrec", "domainrec home friend BobdelFriends"));
		// 233 empties the named player's record but keeps its index; 233 for Zed, who has no
		// record, changes nothing seen here, and Cid's record still holds Bob.
		Run("domain home 233 Bob", "domain home 233 Zed");
		assertEquals(rec, k.FindDomainRecordIndex(d, f, "BobdelFriends"));
		assertEquals(0, k.GetDomainRecordRows(d, f, rec));
		assertEquals(1, k.GetDomainRecordRows(d, f, k.FindDomainRecordIndex(d, f, "CiddelFriends")));
	}

	@Test
	public void RecordsPropertiesAndPublicReads()
	{
		DomainAccess acc = Access();
		IDomain d = s_Domain;
		assertFalse(d.CreateField("f"));
		// The last flag decides visibility: "hidden" exists on the domain, but the game side gets
		// -1 for its name and 0 when reading its index 2.
		d.CreateProperty(0, "i", 1, true, true);
		d.CreateProperty(0, "s", 3, true, true);
		d.CreateProperty(0, "hidden", 1, true, false);
		d.SetInt(0, 0, 5);
		d.SetString(0, 1, "x");
		d.SetInt(0, 2, 9);
		assertEquals(3, d.GetPropertyType(0, 1));
		assertEquals(5, acc.QueryDomainInt(0, 0, acc.FindDomainPropertyIndex(0, 0, "i")));
		assertEquals(-1, acc.FindDomainPropertyIndex(0, 0, "hidden"));
		assertEquals(0, acc.QueryDomainInt(0, 0, 2));

		// 最多 2 行: -1 和 行数 都追加, 0 插在最前, 满了失败
		assertTrue(d.CreateRecord(0, "a", 2, true, true, new int[] { 3, 1 }));
		assertTrue(d.AddRecordRows(0, 0, -1, Args("x", 1)));
		assertTrue(d.AddRecordRows(0, 0, 0, Args("y", 2)));
		assertFalse(d.AddRecordRows(0, 0, -1, Args("z", 3)));
		d.SetRecordMaxRows(0, 0, 3);
		assertTrue(d.AddRecordRows(0, 0, 2, Args("z", 3)));
		assertEquals("y,2|x,1|z,3", Rows(d, 0, 3));
		// Looks up value 3 in column 1 of record 0 and gets row 2, the "z" row added once the
		// limit was raised to 3.
		assertEquals(2, acc.FindDomainRecordInt(0, 0, 0, 1, 3));

		// 类型码 1 int, 2 float, 3 string, 5 对象; 不公开的表格游戏一方看不到
		d.CreateRecord(0, "b", 5, true, false, new int[] { 1, 2, 3, 5 });
		// A null row still adds a row, whose values take the types of the column codes 1, 2, 3, 5.
		d.AddRecordRows(0, 1, -1, null);
		VarList row = d.QueryRecordRows(0, 1, 0);
		assertEquals("1,2,3,5", row.Type(0) + "," + row.Type(1) + "," + row.Type(2) + "," + row.Type(3));
		assertEquals(2, d.GetRecordCloType(0, 1, 1));
		assertEquals(-1, acc.FindDomainRecordIndex(0, 0, "b"));
		assertEquals(0, acc.GetDomainRecordRows(0, 0, 1));

		// 删除的表格保留索引位置
		d.RemoveRecord(0, 0);
		assertEquals(-1, d.FindRecIndex(0, "a"));
		assertEquals(1, d.FindRecIndex(0, "b"));
		d.CreateRecord(0, "c", 1, true, true, new int[] { 1 });
		assertEquals(2, d.FindRecIndex(0, "c"));
		// Reading the removed record from the game side gives an empty string.
		assertEquals("", acc.QueryDomainRecordString(0, 0, 0, 0, 0));

		// 未知 domain 和 -1 索引
		assertEquals(-1, acc.FindDomainField(5, "f"));
		// Bad domain or indexes give -1 for lookups and 0 for int reads.
		assertEquals(-1, acc.FindDomainRecordString(0, -1, -1, 0, "x"));
		assertEquals(0, acc.QueryDomainRecordInt(-1, 0, 2, 0, 0));
	}

	@Test
	public void HeartbeatReAddsItself()
	{
		Access();
		// The beat is added with count 1; it does not fire until the clock moves, and each 60 s
		// step fires it once because H_Again adds it again.
		s_Domain.DeclareHeart(7, DomainTest.class, "H_Again");
		s_Domain.AddHeartBeatCount(0, 7, 60000, 1);
		Wait();
		assertEquals(0, s_Beats);
		GameClock.Advance(60);
		Wait();
		GameClock.Advance(60);
		Wait();
		assertEquals(2, s_Beats);
		// After removal the next 60 s step passes with no beat.
		s_Domain.RemoveHeart(0, 7);
		GameClock.Advance(60);
		Wait();
		assertEquals(2, s_Beats);
	}

	@Test
	public void MessagesToOfflinePlayersDropped()
	{
		Access();
		Run("login Eve", "logout Eve", "login Fay");
		s_Out.reset();
		for (String name : new String[] { "Eve", "Fay" })
		{
			// Eve is offline, so her custom, sysinfo and msgbox messages and the command are
			// dropped, while Fay gets all three.
			s_Domain.CustomByPlayerName(name, 9001, Args("a", 1));
			s_Domain.SysInfoByPlayerName(name, 10, "lg_test", null);
			s_Domain.ShowMsgBoxByPlayerName(name, 1, 1, "lg_test", null, null);
		}
		s_Domain.CommandByPlayerName("Eve", 1, null);
		// An empty console line is run so the queued messages reach the output before it is read.
		s_Server.Execute("");
		assertEquals(List.of("Fay custom 9001 a,1", "Fay sysinfo 10 lg_test", "Fay msgbox 1 lg_test"),
			Out("").stream().filter(l -> l.matches("(Eve|Fay) .*(9001|lg_test).*")).collect(Collectors.toList()));
	}

	/**
	 * Joins the first rows of a field-0 record as varToString texts separated by '|', e.g.
	 * "y,2|x,1|z,3".
	 */
	static String Rows(IDomain d, int rec, int rows)
	{
		String text = "";
		for (int i = 0; i < rows; i++)
			text += (i > 0 ? "|" : "") + d.QueryRecordRows(0, rec, i).varToString();
		return text;
	}
}
