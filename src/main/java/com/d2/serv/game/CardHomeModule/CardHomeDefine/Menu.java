/*
 * Holds one menu section's values, with the config starting empty and the numbers at 0 until their
 * setters run.
 */
package com.d2.serv.game.CardHomeModule.CardHomeDefine;

/**
 * 卡牌菜单(cardMenu.ini 的一节): 只用到类型
 */
public class Menu
{
	private int m_Type;
	private int m_Quality;
	private int m_MaxCount;
	private String m_Config = "";

	public int getType()
	{
		return m_Type;
	}

	public void setType(int type)
	{
		m_Type = type;
	}

	public void setQuality(int quality)
	{
		m_Quality = quality;
	}

	public void setMaxCount(int maxCount)
	{
		m_MaxCount = maxCount;
	}

	public void setConfig(String config)
	{
		m_Config = config;
	}
}
