package com.d2.serv.ServerPublic.ResourcePubObject.tailbeast;

import java.util.List;

/**
 * 进场顺序(EntryOrder.ini 一节): 活动开始后第 entryTime 分钟进场的尾兽组
 */
public class EntryOrder
{
	public int orderId;
	public int entryTime;
	public List<Integer> groupIds;
}
