/*
 * Immutable object identifier compared by value. equals and hashCode both use tier, index and
 * serial, so two separate instances with equal parts work as the same map key.
 */
package com.d2.serv.game.Kernel.KernelPublic;

/**
 * 对象标识: 只由内核创建, 按值比较。m_Serial 为 0 表示无效对象。
 */
public class FIXEDNESSID
{
	public final int m_Tier;
	public final int m_Index;
	public final int m_Serial;

	public FIXEDNESSID(int tier, int index, int serial)
	{
		m_Tier = tier;
		m_Index = index;
		m_Serial = serial;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof FIXEDNESSID))
			return false;
		FIXEDNESSID other = (FIXEDNESSID) obj;
		return m_Tier == other.m_Tier && m_Index == other.m_Index && m_Serial == other.m_Serial;
	}

	@Override
	public int hashCode()
	{
		// Example: tier 1, index 2, serial 3 gives (1*31+2)*31+3 = 1026.
		return (m_Tier * 31 + m_Index) * 31 + m_Serial;
	}

	@Override
	public String toString()
	{
		return m_Tier + "-" + m_Index + "-" + m_Serial;
	}
}
