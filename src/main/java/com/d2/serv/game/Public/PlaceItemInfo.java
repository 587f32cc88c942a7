/*
 * Describes items to place. IntProps is a LinkedHashMap, so properties keep the order in which
 * they were first set, and setting a prop again replaces its value in place.
 */
package com.d2.serv.game.Public;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 要放入包裹的一种道具: 配置、数量和创建后设置的整数属性(属性索引 -> 值)。
 */
public class PlaceItemInfo
{
	public String ConfigID;
	public int Count;
	public Map<Integer, Integer> IntProps = new LinkedHashMap<Integer, Integer>();

	public PlaceItemInfo(String config, int count)
	{
		ConfigID = config;
		Count = count;
	}

	public void SetIntProp(int prop, int value)
	{
		IntProps.put(prop, value);
	}
}
