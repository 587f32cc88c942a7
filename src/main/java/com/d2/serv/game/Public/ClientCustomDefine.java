package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;

/**
 * 客户端自定义消息的定义。
 */
public class ClientCustomDefine
{
	/** 设置客户端消息的发送频率限制: 没有消息定义限制, 所以什么也不做 */
	public static void SetFrequency(IKernel kernel)
	{
	}
}
