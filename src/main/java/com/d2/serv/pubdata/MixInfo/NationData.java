/*
 * Declares a nation field with two public int properties.
 */
package com.d2.serv.pubdata.MixInfo;

/** 国家 (消息 102-119), 没有发送方 */
public class NationData extends MixInfoPart
{
	public NationData()
	{
		super("nation", "MinRoleNation", "MaxRoleNation");
	}
}
