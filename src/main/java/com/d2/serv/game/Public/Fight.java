package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;

// 一方战斗单位的数据: 来自 npc 战斗配置(配置的 HP、Attack、Defence), 战斗时由 FightSystem 读取
public class Fight
{
	// npc 战斗配置
	public String Config;
	// 发起战斗的 npc 配置, 记入日志
	public String TaskConfig;

	public Fight(IKernel kernel, String config)
	{
		Config = config;
	}
}
