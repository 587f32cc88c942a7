/*
 * Checks LogicTool's calendar helpers by comparing the seconds that T parses from local date
 * strings, then checks that RandInt includes both ends of its range.
 */
package com.d2.serv.game.Public;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * LogicTool 的时间与随机规则。2011-7-6 是星期三。
 */
class LogicToolTest
{
	/**
	 * Shorthand that parses "y-M-d H:m:s" into seconds.
	 */
	static int T(String s)
	{
		return LogicTool.StringToTime(s);
	}

	@Test
	void DaysAndParsing()
	{
		// Midnight of Wednesday 2011-7-6; the other checks are offsets from it.
		int zero = T("2011-7-6 00:00:00");
		// 月、日不补零; "24:00:00" 是次日 0 点(活动结束日整天有效)
		assertEquals(zero, T("2011-07-06 00:00:00"));
		assertEquals(T("2011-7-7 00:00:00"), T("2011-7-6 24:00:00"));
		assertEquals(zero + 86400, T("2011-7-6 24:00:00"));
		// "9:30" 领取时间 = 当天 0 点 + 34200
		assertEquals(zero, LogicTool.GetTaday(zero + 34200));
		assertEquals(zero, LogicTool.GetTaday(zero + 86399));
		assertEquals(zero + 86400, LogicTool.GetTaday(zero + 86400));
		// A date with slashes and no time does not parse and gives 0.
		assertEquals(0, T("2011/7/6"));
		// 月份从 0 开始, 调用方 +1 后与 ini 的 Month 比较
		assertEquals(6, LogicTool.GetMonth(zero));
		assertEquals(0, LogicTool.GetMonth(T("2012-1-1 00:00:00")));
	}

	@Test
	void WeeksAndHours()
	{
		int monday = T("2011-7-4 00:00:00");
		// Wednesday is 3.
		assertEquals(3, LogicTool.GetWeekDay(T("2011-7-6 12:00:00")));
		// 星期日为 0(尾兽奖励日)
		assertEquals(0, LogicTool.GetWeekDay(T("2011-7-10 23:59:59")));
		assertEquals(6, LogicTool.GetWeekDay(T("2011-7-9 00:00:00")));
		// 一周从星期一到星期日; 下周一 0 点开始新的一周
		assertEquals(monday, LogicTool.GetWeekMonday(monday));
		assertEquals(monday, LogicTool.GetWeekMonday(monday + 604799));
		assertEquals(monday + 604800, LogicTool.GetWeekMonday(monday + 604800));
		// 最近的星期日 0 点(含当天)
		assertEquals(T("2011-7-3 00:00:00"), LogicTool.GetWeekSunday(T("2011-7-9 15:00:00")));
		assertEquals(T("2011-7-10 00:00:00"), LogicTool.GetWeekSunday(T("2011-7-10 08:00:00")));
		// 整点后 1200 秒: 下一次整点检查在 2400 秒后
		int now = T("2011-7-6 20:20:00");
		assertEquals(T("2011-7-6 20:00:00"), LogicTool.GetCurrHour(now));
		assertEquals(2400, 3600 - (now - LogicTool.GetCurrHour(now)));
	}

	@Test
	void RandIntIsInclusive()
	{
		// With 300 draws it is very unlikely that one of the three values is missed.
		TreeSet<Integer> seen = new TreeSet<Integer>();
		for (int i = 0; i < 300; i++)
			seen.add(LogicTool.RandInt(0, 2));
		assertEquals("[0, 1, 2]", seen.toString());
		assertEquals(0, LogicTool.RandInt(0, 0));
		// 权重全为 0 时调用方传入 (0, -1)
		assertEquals(0, LogicTool.RandInt(0, -1));
	}
}
