/*
 * Base for parts that only declare a named field and its int properties. ProcessMessage does
 * nothing.
 */
package com.d2.serv.pubdata.MixInfo;

import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.pubdata.Domain.IDomain;

/**
 * MixInfo 中没有发送方的部分: 本程序里没有代码给它们发消息, 它们不处理消息。
 * Init 建好游戏一方查找的数据域和其中的属性(int, 公开), 供游戏一方读取和 GM 消息 9999 设置
 */
public class MixInfoPart
{
	final String m_Field;
	final String[] m_Props;

	MixInfoPart(String field, String... props)
	{
		m_Field = field;
		m_Props = props;
	}

	public void Init(IDomain domain)
	{
		domain.CreateField(m_Field);
		// Looked up after the create call, so this works whether the field was new or already
		// existed.
		int field = domain.FindField(m_Field);
		for (String prop : m_Props)
			domain.CreateProperty(field, prop, 1, true, true);
	}

	public void ProcessMessage(int id, String from, VarList msg)
	{
	}
}
