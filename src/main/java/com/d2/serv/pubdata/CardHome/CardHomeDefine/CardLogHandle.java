package com.d2.serv.pubdata.CardHome.CardHomeDefine;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 卡牌日志内容: 语言键加带标记的参数, 由客户端显示成文字(服务器不解析语言键)。
 * 参数按 (标记, 值) 成对给出: 标记 1 为原样的值(角色名、数量), 2 为显示名(类型、物品、卡牌名)。
 * 内容形如 "lg_Card_Log_Deal01|2:GreenA|1:Bob|2:GreenB"。
 */
public class CardLogHandle
{
	private CardLogHandle()
	{
	}

	public static String SetLogContent(String langId, VarList params)
	{
		StringBuilder content = new StringBuilder(langId);
		for (int i = 0; i < params.Size(); i += 2)
		{
			content.append('|').append(params.IntValue(i)).append(':').append(params.GetValue(i + 1));
		}
		return content.toString();
	}
}
