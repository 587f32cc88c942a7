/*
 * Declares an iteminfo field that has no properties.
 */
package com.d2.serv.pubdata.MixInfo;

/** 物品信息 (消息 151-159), 没有发送方 */
public class SaveItemInfo extends MixInfoPart
{
	public SaveItemInfo()
	{
		super("iteminfo");
	}
}
