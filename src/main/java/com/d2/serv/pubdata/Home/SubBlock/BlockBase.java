/*
 * Base for one block of home-domain data, with no-op hooks for subclasses to override.
 * GetTableIndex finds a player's record in the block's field.
 */
package com.d2.serv.pubdata.Home.SubBlock;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;

/**
 * 家园 domain 的一块数据: 一个数据域, 每个玩家一张表(表名 = 玩家名 + m_TableSuffix)
 */
public class BlockBase
{
	protected IDomain m_Domain;
	protected int m_FieldIndex = -1;
	protected String m_TableSuffix = "";
	/** 查找行时用的键列 */
	protected int m_PrimaryKeyIndex = 0;

	public BlockBase()
	{
	}

	public void InitServer(IDomain domain)
	{
		m_Domain = domain;
	}

	/** 声明依赖的其他块 */
	public void AddDependBlock()
	{
	}

	public void DomainMessage(IDomain domain, int msgid, String from, VarList msg)
	{
	}

	/** key 的表格索引, -1 表示没有 */
	public int GetTableIndex(String key)
	{
		// Builds the record name as key plus suffix, so key "Ann" with suffix "_x" looks up
		// "Ann_x". While m_FieldIndex is still -1, the result is -1.
		return m_Domain.FindRecIndex(m_FieldIndex, key + m_TableSuffix);
	}
}
