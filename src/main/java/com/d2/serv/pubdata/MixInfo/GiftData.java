package com.d2.serv.pubdata.MixInfo;

/** 礼包 (消息 51-99), 没有发送方 */
public class GiftData extends MixInfoPart
{
	public GiftData()
	{
		super("gift");
	}
}
