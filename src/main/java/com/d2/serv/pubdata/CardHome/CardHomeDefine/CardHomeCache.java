/*
 * Static cache: a list of distinct card type numbers in insertion order and a map from config to
 * card.
 */
package com.d2.serv.pubdata.CardHome.CardHomeDefine;

import com.d2.serv.game.CardHomeModule.CardHomeDefine.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cardHome domain 一方的卡牌缓存: 卡牌类型编号和按配置的卡牌
 */
public class CardHomeCache
{
	private static final List<Integer> m_CardTypes = new ArrayList<Integer>();

	private static final Map<String, Card> m_Cards = new HashMap<String, Card>();

	private CardHomeCache()
	{
	}

	public static void addCardType(int type)
	{
		// Duplicates are ignored; contains is a linear scan of the list.
		if (!m_CardTypes.contains(type))
		{
			m_CardTypes.add(type);
		}
	}

	public static void addCard(Card card)
	{
		// A card whose config is already present replaces the previous one.
		m_Cards.put(card.getConfig(), card);
	}

	public static List<Integer> getCardTypeList()
	{
		// The live list is returned, so changes made by a caller change the cache.
		return m_CardTypes;
	}

	public static boolean existCardType(int type)
	{
		return m_CardTypes.contains(type);
	}

	public static Card getCard(String config)
	{
		return m_Cards.get(config);
	}
}
