/*
 * Plain public-field record of one tail-beast battle, tying a battle config to its group, shape
 * and difficulty level.
 */
package com.d2.serv.ServerPublic.ResourcePubObject.tailbeast;

/**
 * TailBeastList.ini 一节: 一个组、形态、难度的尾兽战斗
 */
public class TailBeastInfo
{
	/** 节名, 即战斗(NPC)配置 */
	public String configID;
	public int shapeId;
	public int diffLevel;
	public int groupId;
	public int honour;
	/** 攻击需要的道具, "0" 为不需要 */
	public String atkItemCfg;
	public int damage;
	public int itemUseUnit;
	public int itemDamage;
	public int itemHonour;
}
