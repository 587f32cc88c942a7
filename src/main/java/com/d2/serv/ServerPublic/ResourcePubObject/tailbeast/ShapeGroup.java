package com.d2.serv.ServerPublic.ResourcePubObject.tailbeast;

import java.util.HashMap;
import java.util.Map;

/**
 * 尾兽的一个形态: 尾兽血量降到 remainCount 时进入此形态; 难度 → 战斗资源
 */
public class ShapeGroup
{
	public int remainCount;
	public Map<Integer, TailBeastInfo> diffLevelMap = new HashMap<>();
}
