/*
 * Declares a worldconfig field with three public int properties.
 */
package com.d2.serv.pubdata.MixInfo;

/** 世界配置 (消息 122-129), 没有发送方 */
public class GameWorldConfig extends MixInfoPart
{
	public GameWorldConfig()
	{
		super("worldconfig", "WorldExpMul", "WorldCapMul", "WorldDropMul");
	}
}
