/*
 * Hands the home domain's start-up and every message to each of its blocks, in array order.
 * InitServer runs in two passes, so every block has its domain before any AddDependBlock call.
 */
package com.d2.serv.pubdata.Home;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;
import com.d2.serv.pubdata.Home.SubBlock.BlockBase;
import com.d2.serv.pubdata.Home.SubBlock.FriendBlock;

/**
 * 家园 domain ("home"): 把消息交给它的各块数据 (好友删除记录 232/233)
 */
public class HomeServer implements IDomainServer
{
	/**
	 * Only a FriendBlock is registered at present.
	 */
	private final BlockBase[] m_Blocks = { new FriendBlock() };

	@Override
	public void InitServer(IDomain domain)
	{
		for (BlockBase block : m_Blocks)
			block.InitServer(domain);
		for (BlockBase block : m_Blocks)
			block.AddDependBlock();
	}

	@Override
	public void DomainMessage(IDomain domain, int id, String from, VarList msg)
	{
		for (BlockBase block : m_Blocks)
			block.DomainMessage(domain, id, from, msg);
	}
}
