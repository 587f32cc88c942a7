/*
 * Keeps the registered domains in a list, indexed in the order Add was called, and serves the game
 * side through them. Messages are forwarded to a domain's queue. Reads pass only public data:
 * record queries go through Rec, which needs a public record, and property reads check
 * IsPublicProp. A private item looks the same as a missing one. Each check and the read after it
 * lock the domain separately.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.IDomainAccess;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏一方看到的 domain: 按注册顺序编号。读取只看公开的数据,
 * 未知 domain、-1 索引给出 -1、0 或 ""。
 */
public class DomainAccess implements IDomainAccess
{
	private final GameKernel m_Kernel;
	/**
	 * Only appended to, so an index returned by Add stays valid.
	 */
	private final List<Domain> m_Domains = new ArrayList<Domain>();

	public DomainAccess(GameKernel kernel)
	{
		m_Kernel = kernel;
	}

	/** 注册一个 domain, 它在自己的线程上执行 InitServer; 返回它的索引 */
	public int Add(String name, IDomainServer server)
	{
		// Constructing the Domain starts its thread and queues InitServer, so initialisation may
		// still be running when Add returns.
		m_Domains.add(new Domain(name, server, m_Kernel));
		return m_Domains.size() - 1;
	}

	public void Stop()
	{
		// Signals each domain in turn, without waiting for any thread to end.
		for (Domain d : m_Domains)
			d.Stop();
	}

	private Domain Get(int domainId)
	{
		return domainId >= 0 && domainId < m_Domains.size() ? m_Domains.get(domainId) : null;
	}

	/** 表格公开时给出它的 domain */
	private Domain Rec(int domainId, int field, int rec)
	{
		Domain d = Get(domainId);
		// Returns null for an unknown domain, an unknown or removed record, or a private one.
		return d != null && d.IsPublicRec(field, rec) ? d : null;
	}

	@Override
	public void SendToDomain(int domainId, int msgId, String from, VarList args)
	{
		Domain d = Get(domainId);
		// A message to an unknown domain id is dropped.
		if (d != null)
			d.Message(msgId, from, args);
	}

	@Override
	public int FindDomainField(int domainId, String field)
	{
		Domain d = Get(domainId);
		return d == null ? -1 : d.FindField(field);
	}

	@Override
	public int FindDomainRecordIndex(int domainId, int field, String name)
	{
		Domain d = Get(domainId);
		int rec = d == null ? -1 : d.FindRecIndex(field, name);
		// A private record is reported as -1, the same as a missing one.
		return Rec(domainId, field, rec) == null ? -1 : rec;
	}

	@Override
	public int FindDomainPropertyIndex(int domainId, int field, String name)
	{
		Domain d = Get(domainId);
		int prop = d == null ? -1 : d.FindPropertyIndex(field, name);
		// When d is null, prop is -1, so IsPublicProp is never called on null.
		return prop != -1 && d.IsPublicProp(field, prop) ? prop : -1;
	}

	@Override
	public int FindDomainRecordInt(int domainId, int field, int rec, int col, int value)
	{
		Domain d = Rec(domainId, field, rec);
		return d == null ? -1 : d.FindRecordInt(field, rec, col, value);
	}

	@Override
	public int FindDomainRecordString(int domainId, int field, int rec, int col, String value)
	{
		Domain d = Rec(domainId, field, rec);
		return d == null ? -1 : d.FindRecordString(field, rec, col, value);
	}

	@Override
	public int QueryDomainInt(int domainId, int field, int prop)
	{
		Domain d = Get(domainId);
		// A private property reads 0, the same as a missing one.
		return d != null && d.IsPublicProp(field, prop) ? d.QueryInt(field, prop) : 0;
	}

	@Override
	public int QueryDomainRecordInt(int domainId, int field, int rec, int row, int col)
	{
		Domain d = Rec(domainId, field, rec);
		return d == null ? 0 : d.QueryRecordInt(field, rec, row, col);
	}

	@Override
	public String QueryDomainRecordString(int domainId, int field, int rec, int row, int col)
	{
		Domain d = Rec(domainId, field, rec);
		return d == null ? "" : d.QueryRecordString(field, rec, row, col);
	}

	@Override
	public int GetDomainRecordRows(int domainId, int field, int rec)
	{
		Domain d = Rec(domainId, field, rec);
		return d == null ? 0 : d.GetRecordRows(field, rec);
	}

	@Override
	public boolean IsIdle()
	{
		// True when no domains are registered. Domains are checked one after another, not as a
		// single snapshot.
		for (Domain d : m_Domains)
			if (!d.IsIdle())
				return false;
		return true;
	}
}
