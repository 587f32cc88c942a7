/*
 * Kernel-side access to domain (shared) data. The name lookups FindDomainField,
 * FindDomainRecordIndex and FindDomainPropertyIndex return int indices. The query methods then
 * take those indices as field, rec, prop or col, so callers resolve names once and pass numbers
 * after that.
 */
package com.d2.serv.game.Kernel;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 游戏一方对公共数据(domain)的访问: 内核的 SendToDomain 和 domain 读取都交给它。
 * 读取只看公开的数据, 未知 domain、-1 索引给出 -1、0 或 ""。
 */
public interface IDomainAccess
{
	/**
	 * Unlike IKernel.SendToDomain, this takes a from string naming the sender.
	 */
	void SendToDomain(int domainId, int msgId, String from, VarList args);

	int FindDomainField(int domainId, String field);

	int FindDomainRecordIndex(int domainId, int field, String name);

	int FindDomainPropertyIndex(int domainId, int field, String name);

	int FindDomainRecordInt(int domainId, int field, int rec, int col, int value);

	int FindDomainRecordString(int domainId, int field, int rec, int col, String value);

	int QueryDomainInt(int domainId, int field, int prop);

	int QueryDomainRecordInt(int domainId, int field, int rec, int row, int col);

	String QueryDomainRecordString(int domainId, int field, int rec, int row, int col);

	int GetDomainRecordRows(int domainId, int field, int rec);

	/** 所有 domain 的消息队列都已处理完 */
	boolean IsIdle();
}
