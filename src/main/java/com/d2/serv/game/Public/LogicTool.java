package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.pubdata.Domain.IDomain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 时间与随机数工具。时间都是 Unix 秒(int), 按服务器本地时区计算日、周、月。
 */
public class LogicTool
{
	static ZonedDateTime Time(int t)
	{
		return Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault());
	}

	static int Zero(LocalDate day)
	{
		return (int) day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** t 所在日的 0 点 */
	public static int GetTaday(int t)
	{
		return Zero(Time(t).toLocalDate());
	}

	/** 游戏世界当天的 0 点 */
	public static int GetTaday(IKernel kernel)
	{
		return GetTaday(kernel.GetGameWorldNow());
	}

	/** domain 一方: 游戏世界当天的 0 点 */
	public static int GetTaday(IDomain domain)
	{
		return GetTaday(domain.GetGameWorldNow());
	}

	/** 星期几: 0 星期日, 1 星期一 ... 6 星期六 */
	public static int GetWeekDay(int t)
	{
		return Time(t).getDayOfWeek().getValue() % 7;
	}

	/** t 所在周(星期一到星期日)的星期一 0 点 */
	public static int GetWeekMonday(int t)
	{
		LocalDate day = Time(t).toLocalDate();
		return Zero(day.minusDays(day.getDayOfWeek().getValue() - 1));
	}

	/** t 当天或之前最近的星期日 0 点 */
	public static int GetWeekSunday(int t)
	{
		LocalDate day = Time(t).toLocalDate();
		return Zero(day.minusDays(GetWeekDay(t)));
	}

	/** t 所在整点 */
	public static int GetCurrHour(int t)
	{
		return (int) Time(t).truncatedTo(ChronoUnit.HOURS).toEpochSecond();
	}

	/** 月份, 从 0 开始(0 为一月) */
	public static int GetMonth(int t)
	{
		return Time(t).getMonthValue() - 1;
	}

	/** min 到 max 之间(两端都含)的随机数; max 小于 min 时为 min */
	public static int RandInt(int min, int max)
	{
		return max <= min ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	/** 解析 "yyyy-M-d HH:mm:ss"(宽松: "24:00:00" 为次日 0 点), 失败时 0 */
	public static int StringToTime(String s)
	{
		try
		{
			return (int) (new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(s).getTime() / 1000L);
		}
		catch (ParseException e)
		{
			return 0;
		}
	}
}
