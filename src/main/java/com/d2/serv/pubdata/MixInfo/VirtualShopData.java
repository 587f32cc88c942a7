/*
 * Declares a virtualshop field that has no properties.
 */
package com.d2.serv.pubdata.MixInfo;

/** 虚拟商店 (消息 1-9), 没有发送方 */
public class VirtualShopData extends MixInfoPart
{
	public VirtualShopData()
	{
		super("virtualshop");
	}
}
