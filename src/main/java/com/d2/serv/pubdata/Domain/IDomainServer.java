package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 公共数据服务: 每个 domain 一个, 在 domain 自己的线程上收消息
 */
public interface IDomainServer
{
	/** 启动时调用一次, 在任何消息之前 */
	void InitServer(IDomain domain);

	/** from: 发送方游戏服务器的名字 */
	void DomainMessage(IDomain domain, int id, String from, VarList msg);
}
