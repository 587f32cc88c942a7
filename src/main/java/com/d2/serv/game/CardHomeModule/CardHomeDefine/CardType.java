/*
 * Holds one card type's settings together with the cards and prize items that belong to it. The
 * two lists are created once and are final. They only grow through addCard and addPrizeItem, which
 * keep insertion order and accept duplicates. String settings start empty and numbers at 0 until
 * their setters run.
 */
package com.d2.serv.game.CardHomeModule.CardHomeDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡牌类型(cardType.ini 的一节): 它的卡牌和奖池物品
 */
public class CardType
{
	private int m_Type;
	private String m_Name = "";
	private int m_Quality;
	private int m_MaxCount;
	private int m_PrizeCount;
	private int m_EffortCount;
	private String m_SpecialPrize = "";
	private int m_SpecialCount;
	private final List<Card> m_Cards = new ArrayList<Card>();
	private final List<PrizeItem> m_PrizeItems = new ArrayList<PrizeItem>();

	public int getType()
	{
		return m_Type;
	}

	public void setType(int type)
	{
		m_Type = type;
	}

	public String getName()
	{
		return m_Name;
	}

	public void setName(String name)
	{
		m_Name = name;
	}

	public void setQuality(int quality)
	{
		m_Quality = quality;
	}

	public void setMaxCount(int maxCount)
	{
		m_MaxCount = maxCount;
	}

	public int getPrizeCount()
	{
		return m_PrizeCount;
	}

	public void setPrizeCount(int prizeCount)
	{
		m_PrizeCount = prizeCount;
	}

	public int getEffortCount()
	{
		return m_EffortCount;
	}

	public void setEffortCount(int effortCount)
	{
		m_EffortCount = effortCount;
	}

	public String getSpecialPrize()
	{
		return m_SpecialPrize;
	}

	public void setSpecialPrize(String specialPrize)
	{
		m_SpecialPrize = specialPrize;
	}

	public int getSpecialCount()
	{
		return m_SpecialCount;
	}

	public void setSpecialCount(int specialCount)
	{
		m_SpecialCount = specialCount;
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds or removes entries changes this
	 * type's cards.
	 */
	public List<Card> getCardList()
	{
		return m_Cards;
	}

	public void addCard(Card card)
	{
		m_Cards.add(card);
	}

	/**
	 * Also the live list; changes made through it are seen by every later reader.
	 */
	public List<PrizeItem> getPrizeItemList()
	{
		return m_PrizeItems;
	}

	public void addPrizeItem(PrizeItem prizeItem)
	{
		m_PrizeItems.add(prizeItem);
	}
}
