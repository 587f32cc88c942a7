package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;

/**
 * 战斗一方的配置(npc 战斗配置)
 */
public class Fight
{
	/** 战斗配置 */
	public String Config;
	/** 任务 npc 的配置 */
	public String TaskConfig = "";

	public Fight(IKernel kernel, String config)
	{
		Config = config;
	}
}
