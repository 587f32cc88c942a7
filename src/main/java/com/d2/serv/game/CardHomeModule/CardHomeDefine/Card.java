/*
 * Plain bean for one card: string fields start as empty strings, so their getters return null only
 * if a setter stores null, and int fields default to 0.
 */
package com.d2.serv.game.CardHomeModule.CardHomeDefine;

/**
 * 一张卡牌(cardConstants.ini 的一节): 配置即物品配置
 */
public class Card
{
	private String m_Config = "";
	private String m_CardName = "";
	private int m_Index;
	private int m_Quality;
	private int m_Type;

	public String getConfig()
	{
		return m_Config;
	}

	/**
	 * Stores the reference as given; passing null makes getConfig return null.
	 */
	public void setConfig(String config)
	{
		m_Config = config;
	}

	public String getCardName()
	{
		return m_CardName;
	}

	public void setCardName(String name)
	{
		m_CardName = name;
	}

	public int getIndex()
	{
		return m_Index;
	}

	public void setIndex(int index)
	{
		m_Index = index;
	}

	public int getQuality()
	{
		return m_Quality;
	}

	public void setQuality(int quality)
	{
		m_Quality = quality;
	}

	public int getType()
	{
		return m_Type;
	}

	public void setType(int type)
	{
		m_Type = type;
	}
}
