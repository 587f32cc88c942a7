/*
 * Stores values as boxed Integer, Float, String or FIXEDNESSID in insertion order. The typed
 * getters and Type all read through GetValue, so an out-of-range index behaves like a null entry.
 */
package com.d2.serv.game.Kernel.Tools;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;

import java.util.ArrayList;
import java.util.List;

/**
 * 可变参数列表: 依次存放 int、float、String 和对象。
 * 越界或类型不符的读取给出 0、"" 或 null, 不抛异常。
 */
public class VarList
{
	/** 类型码, 与表格列的类型码相同 */
	public static final int TYPE_INT = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_OBJECT = 5;

	private final List<Object> m_Values = new ArrayList<Object>();

	public void AddInt(int value)
	{
		m_Values.add(Integer.valueOf(value));
	}

	/** 在 index 处插入 */
	public void AddInt(int index, int value)
	{
		// The index is clamped: -3 inserts at the front, and 9 on a two-value list appends at
		// position 2.
		m_Values.add(Math.max(0, Math.min(index, m_Values.size())), Integer.valueOf(value));
	}

	public void AddFloat(float value)
	{
		m_Values.add(Float.valueOf(value));
	}

	public void AddString(String value)
	{
		// null becomes "", so AddString never stores a null.
		m_Values.add(value == null ? "" : value);
	}

	public void AddObject(FIXEDNESSID value)
	{
		m_Values.add(value);
	}

	public Object GetValue(int index)
	{
		return index >= 0 && index < m_Values.size() ? m_Values.get(index) : null;
	}

	public int IntValue(int index)
	{
		Object v = GetValue(index);
		// Numbers convert with Number.intValue, so a Float 2.7 gives 2, while a String "5" gives
		// 0, not 5.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	public float FloatValue(int index)
	{
		Object v = GetValue(index);
		return v instanceof Number ? ((Number) v).floatValue() : 0f;
	}

	public String StringValue(int index)
	{
		Object v = GetValue(index);
		// Any non-null value converts with toString, so an Integer 5 gives "5" and an id gives
		// "tier-index-serial". A null object entry gives "".
		return v == null ? "" : v.toString();
	}

	public FIXEDNESSID ObjectValue(int index)
	{
		Object v = GetValue(index);
		return v instanceof FIXEDNESSID ? (FIXEDNESSID) v : null;
	}

	/** 1 int, 2 float, 3 string, 5 object, 0 越界 */
	public int Type(int index)
	{
		Object v = GetValue(index);
		if (v instanceof Integer)
			return TYPE_INT;
		if (v instanceof Float)
			return TYPE_FLOAT;
		if (v instanceof String)
			return TYPE_STRING;
		if (v instanceof FIXEDNESSID)
			return TYPE_OBJECT;
		return 0;
	}

	public void SetInt(int index, int value)
	{
		if (index >= 0 && index < m_Values.size())
			m_Values.set(index, Integer.valueOf(value));
	}

	public int Size()
	{
		return m_Values.size();
	}

	public void Clear()
	{
		m_Values.clear();
	}

	/** 删除最后一个值 */
	public void Pop()
	{
		if (!m_Values.isEmpty())
			m_Values.remove(m_Values.size() - 1);
	}

	/** 复制一份, 每个处理函数得到自己的参数 */
	public VarList Copy()
	{
		VarList copy = new VarList();
		// The copy has its own list, so later adds or removals on either side do not show in the
		// other. The value objects themselves are shared.
		copy.m_Values.addAll(m_Values);
		return copy;
	}

	/** 以 "," 连接各值, 作为一个字符串发给客户端 */
	public String varToString()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m_Values.size(); i++)
		{
			if (i > 0)
				sb.append(',');
			// Values print with toString and no escaping, so [1, "a,b"] gives "1,a,b", and a null
			// object entry gives "null".
			sb.append(m_Values.get(i));
		}
		return sb.toString();
	}

	@Override
	public String toString()
	{
		return varToString();
	}
}
