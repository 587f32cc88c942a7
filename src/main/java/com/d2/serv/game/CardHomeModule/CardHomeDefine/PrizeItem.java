/*
 * Holds one prize-pool entry. The count defaults to 1, not 0, so an entry built with the
 * no-argument constructor grants one of its item until setCount changes it.
 */
package com.d2.serv.game.CardHomeModule.CardHomeDefine;

/**
 * 奖池物品(prizeItem.ini 的一节): 物品配置、数量、权重和卡牌类型
 */
public class PrizeItem
{
	private String m_Config = "";
	private int m_Count = 1;
	private int m_Pro;
	private int m_Type;

	public PrizeItem()
	{
	}

	/**
	 * Leaves weight and type at 0; set them afterwards if needed.
	 */
	public PrizeItem(String config, int count)
	{
		m_Config = config;
		m_Count = count;
	}

	public String getConfig()
	{
		return m_Config;
	}

	public void setConfig(String config)
	{
		m_Config = config;
	}

	public int getCount()
	{
		return m_Count;
	}

	public void setCount(int count)
	{
		m_Count = count;
	}

	public int getPro()
	{
		return m_Pro;
	}

	public void setPro(int pro)
	{
		m_Pro = pro;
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
