package com.d2.serv.game.Kernel;

/**
 * 游戏世界时钟(Unix 秒), 内核与所有 domain 共用。测试可以设定时间。
 */
public final class GameClock
{
	/** 与真实时间的差(秒) */
	private static volatile long s_Offset = 0;

	private GameClock()
	{
	}

	public static int Now()
	{
		return (int) (NowMillis() / 1000L);
	}

	/** 毫秒, 心跳按它计时: 拨快时钟后, 到期的心跳随即触发 */
	public static long NowMillis()
	{
		return System.currentTimeMillis() + s_Offset * 1000L;
	}

	/** 时钟拨快 seconds 秒 */
	public static void Advance(int seconds)
	{
		s_Offset += seconds;
	}

	/** 把时钟拨到 seconds, 之后照常走 */
	public static void Set(int seconds)
	{
		s_Offset = seconds - System.currentTimeMillis() / 1000L;
	}

	/** 回到真实时间 */
	public static void Reset()
	{
		s_Offset = 0;
	}
}
