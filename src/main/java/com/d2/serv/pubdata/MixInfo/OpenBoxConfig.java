/*
 * Declares an openboxconfig field that has no properties.
 */
package com.d2.serv.pubdata.MixInfo;

/** 开箱配置 (消息 171-179), 没有发送方 */
public class OpenBoxConfig extends MixInfoPart
{
	public OpenBoxConfig()
	{
		super("openboxconfig");
	}
}
