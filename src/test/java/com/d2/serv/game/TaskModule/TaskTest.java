/*
 * Drives the task modules through the server and kernel inherited from ServerTest. Console lines
 * log players in and submit tasks with command 11, while the helpers read and write player
 * properties and records inside k.Call. Tasks and Subs turn the accepted and sub-task records into
 * short strings such as "90000;" or "90000,0,0,1;", so one assertEquals checks every row. Several
 * rules are applied only at login (first task, line reset, home task), so a test changes
 * properties first and then calls Relog. Out returns the output gathered so far and empties the
 * buffer.
 */
package com.d2.serv.game.TaskModule;

import static org.junit.jupiter.api.Assertions.*;

import com.d2.serv.ServerTest;
import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import org.junit.jupiter.api.Test;

class TaskTest extends ServerTest
{
	static int Prop(String name, int prop)
	{
		return k.Call(() -> k.QueryInt(P(name), prop));
	}

	static void Set(String name, int prop, int value)
	{
		k.Call(() -> { k.SetInt(P(name), prop, value); return null; });
	}

	// 表格的这些列, 每行以 ';' 结束
	static String Rows(String name, int rec, int... cols)
	{
		// Each row gives the listed columns in the order passed, the first without a leading
		// comma, then ';'. With accepted rows 90000 and 95000 and cols 0, 3, this yields
		// "90000,0;95000,1;".
		return k.Call(() ->
		{
			StringBuilder sb = new StringBuilder();
			for (int r = 0; r < k.GetRecordRows(P(name), rec); r++)
			{
				for (int c : cols)
					sb.append(c == cols[0] ? "" : ",").append(k.QueryRecordInt(P(name), rec, r, c));
				sb.append(';');
			}
			return sb.toString();
		});
	}

	// 接取的任务
	static String Tasks(String name)
	{
		return Rows(name, RecordIndex.TaskAccepted_Rec, 0);
	}

	// 子任务: 任务, 状态, 进度, 索引
	static String Subs(String name)
	{
		return Rows(name, RecordIndex.SubTaskAccepted_Rec, 0, 1, 2, 3);
	}

	/**
	 * Appends a completed-task row holding 40001; at the next login this restarts a rookie line
	 * that is not yet finished.
	 */
	static void Add40001(String name)
	{
		k.Call(() ->
		{
			VarList row = new VarList();
			row.AddInt(40001);
			return k.AddRecordRows(P(name), RecordIndex.TaskCompleted_Rec, -1, row);
		});
	}

	static void Relog(String name)
	{
		// Login-time task rules run only here, so changes made through Set reach the task logic
		// after this call.
		s_Server.Execute("logout " + name);
		s_Server.Execute("login " + name);
	}

	// 在场景 4101, 竞技排名 1, 该等级时重新登录
	static void At4101(String name, int level)
	{
		// All three properties are set before the relog because the home rookie task is only
		// offered at login.
		Set(name, PropertyIndex.LogicSceneID, 4101);
		Set(name, PropertyIndex.Level, level);
		Set(name, PropertyIndex.CompeteRank, 1);
		Relog(name);
	}

	static String Out()
	{
		// Returns everything printed since the last reset and empties the buffer, so a later
		// contains check sees only new lines.
		String s = s_Out.toString();
		s_Out.reset();
		return s;
	}

	@Test
	void FirstLoginGivesNationFirstTask()
	{
		// Nations 0 to 4 start different lines, and each first task comes with one sub-task row:
		// state 0, progress 0, index 1.
		int[] first = { 90000, 91000, 94000, 93000, 92000 };
		for (int n = 0; n < 5; n++)
		{
			s_Server.Execute("login First" + n + " " + n);
			assertEquals(first[n] + ";", Tasks("First" + n));
			assertEquals(first[n] + ",0,0,1;", Subs("First" + n));
		}
		// 以后登录不再接取
		Relog("First0");
		assertEquals("90000;", Tasks("First0"));
	}

	@Test
	void Task40001ResetsUnfinishedLine()
	{
		s_Server.Execute("login Reset 3");
		// Submitting 93000 would leave 93001 as the next task, but the 40001 row sends the line
		// back to its start at the relog.
		s_Server.Execute("custom Reset 11 93000");
		Add40001("Reset");
		Relog("Reset");
		assertEquals("93000;", Tasks("Reset"));
		assertEquals("93000,0,0,1;", Subs("Reset"));
		// The reset also empties the completed record, the 40001 row included.
		assertEquals(0, k.Call(() -> k.GetRecordRows(P("Reset"), RecordIndex.TaskCompleted_Rec)));
		// 新手主线完成后不再重置
		s_Server.Execute("custom Reset 11 93000");
		Set("Reset", PropertyIndex.IsCompleteRookieTask, 1);
		Add40001("Reset");
		Relog("Reset");
		assertEquals("93001;", Tasks("Reset"));
	}

	@Test
	void HomeRookieTaskOnceAtScene4101()
	{
		s_Server.Execute("login Home 0");
		// Level 17 is one short: only at level 18 are 60001 and IsAcceptHomeRookieTask added.
		At4101("Home", 17);
		assertEquals("90000;", Tasks("Home"));
		At4101("Home", 18);
		assertEquals("90000;60001;", Tasks("Home"));
		assertEquals(1, Prop("Home", PropertyIndex.IsAcceptHomeRookieTask));
		// With 60001 deleted, the flag keeps the next login from offering it again.
		k.Call(() -> { k.DelRecordRows(P("Home"), RecordIndex.TaskAccepted_Rec, 1); return null; });
		Relog("Home");
		assertEquals("90000;", Tasks("Home"));
	}

	@Test
	void WalkLineToEnd()
	{
		// A fixed clock makes the expected AddLoginEndTime below computable.
		GameClock.Set(1700000000);
		s_Server.Execute("login Walk 4");
		// 92001 is not held, so this submission changes nothing.
		s_Server.Execute("custom Walk 11 92001");
		assertEquals("92000;", Tasks("Walk"));
		for (int id = 92000; id < 92015; id++)
		{
			s_Server.Execute("custom Walk 11 " + id);
			assertEquals((id + 1) + ";", Tasks("Walk"));
			assertEquals(0, Prop("Walk", PropertyIndex.IsCompleteRookieTask));
		}
		// The last submission ends the line: 16 tasks, 92000 to 92015, are recorded as completed,
		// the login bonus window ends seven days after the start of the current day, and 95000
		// follows.
		s_Server.Execute("custom Walk 11 92015");
		assertEquals(1, Prop("Walk", PropertyIndex.IsCompleteRookieTask));
		assertEquals(LogicTool.GetTaday(1700000000) + 7 * 86400, Prop("Walk", PropertyIndex.AddLoginEndTime));
		assertEquals(1, Prop("Walk", PropertyIndex.AddLoginCount));
		assertEquals("95000;", Tasks("Walk"));
		assertEquals(16, k.Call(() -> k.GetRecordRows(P("Walk"), RecordIndex.TaskCompleted_Rec)));
		// 没准备好的任务不能提交
		s_Server.Execute("custom Walk 11 95000");
		assertEquals("95000;", Tasks("Walk"));
	}

	@Test
	void OnCompleteTaskOn60003SetsHomeFlag()
	{
		s_Server.Execute("login Script 0");
		Set("Script", PropertyIndex.IsCompleteRookieTask, 1);
		At4101("Script", 18);
		// Only the call for 60003 sets the flag; the check at the top of each pass shows it still
		// 0 after 60001 and 60002.
		for (int id = 60001; id <= 60003; id++)
		{
			int task = id;
			assertEquals(0, Prop("Script", PropertyIndex.IsCompleteHomeRookieTask));
			k.Call(() -> RookieTaskSystem.OnCompleteTask(P("Script"), task));
		}
		assertEquals(1, Prop("Script", PropertyIndex.IsCompleteHomeRookieTask));
		assertEquals("90000;", Tasks("Script"));
	}

	@Test
	void HonourCommandMovesHonourSubTask()
	{
		s_Server.Execute("login Hon 0");
		k.Call(() -> RookieTaskSystem.OnAcceptTask(P("Hon"), 95000));
		// Discards the acceptance output so the later contains check sees only what command 225
		// sent.
		Out();
		// 一行没有子任务定义的行不挡住后面的荣誉子任务
		k.Call(() -> k.AddRecordRows(P("Hon"), RecordIndex.SubTaskAccepted_Rec, 0, Args(12345, 0, 0, 1, 0)));
		// Command 225 copies TailBeastHonour into the progress of the honour sub-task; an empty
		// console line is run after it before the records and output are read.
		Set("Hon", PropertyIndex.TailBeastHonour, 40);
		k.RunCommand("Hon", 225, new VarList());
		s_Server.Execute("");
		assertEquals("12345,0,0,1;90000,0,0,1;95000,0,40,1;", Subs("Hon"));
		assertTrue(Out().contains("Hon custom 10 95000,1"));
		k.Call(() -> { k.DelRecordRows(P("Hon"), RecordIndex.SubTaskAccepted_Rec, 0); return null; });
		// 150 is above the goal: progress stops at 100, the sub-task state becomes 1 and column 3
		// of the accepted row becomes 1, so submitting 95000 now removes it.
		Set("Hon", PropertyIndex.TailBeastHonour, 150);
		k.RunCommand("Hon", 225, new VarList());
		s_Server.Execute("");
		assertEquals("90000,0,0,1;95000,1,100,1;", Subs("Hon"));
		assertEquals("90000,0;95000,1;", Rows("Hon", RecordIndex.TaskAccepted_Rec, 0, 3));
		s_Server.Execute("custom Hon 11 95000");
		assertEquals("90000;", Tasks("Hon"));
		// 完成过的任务不能再接; 荣誉已够时接取的任务马上准备好
		k.Call(() -> RookieTaskSystem.OnAcceptTask(P("Hon"), 95000));
		assertEquals("90000;", Tasks("Hon"));
		// Only after the completed record is cleared can 95000 be accepted again, and with honour
		// still 150 it is ready at once.
		k.Call(() -> { k.ClearRecord(P("Hon"), RecordIndex.TaskCompleted_Rec); return null; });
		k.Call(() -> RookieTaskSystem.OnAcceptTask(P("Hon"), 95000));
		assertEquals("90000,0,0,1;95000,1,100,1;", Subs("Hon"));
		assertTrue(Out().contains("Hon custom 10 95000,1"));
		s_Server.Execute("custom Hon 11 95000");
		assertEquals("90000;", Tasks("Hon"));
	}

	@Test
	void DayGoalClearsOncePerDay()
	{
		s_Server.Execute("login Day 0");
		DayGoalSystem day = (DayGoalSystem) k.FindModule("DayGoalSystem");
		Set("Day", PropertyIndex.FightFiendCount, 3);
		// The first clear of the day zeroes FightFiendCount, a second one on the same day leaves
		// the new 3, and after 86400 s it clears again.
		k.Call(() -> { day.TestClear(P("Day")); return null; });
		assertEquals(0, Prop("Day", PropertyIndex.FightFiendCount));
		Set("Day", PropertyIndex.FightFiendCount, 3);
		k.Call(() -> { day.TestClear(P("Day")); return null; });
		assertEquals(3, Prop("Day", PropertyIndex.FightFiendCount));
		GameClock.Advance(86400);
		k.Call(() -> { day.TestClear(P("Day")); return null; });
		assertEquals(0, Prop("Day", PropertyIndex.FightFiendCount));
	}
}
