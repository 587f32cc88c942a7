package com.d2.serv.pubdata.MixInfo;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;

/**
 * MixInfo 中没有发送方的部分: 本程序里没有代码给它们发消息, 它们不建数据也不处理消息
 */
public class MixInfoPart
{
	public void Init(IDomain domain)
	{
	}

	public void ProcessMessage(int id, String from, VarList msg)
	{
	}
}
