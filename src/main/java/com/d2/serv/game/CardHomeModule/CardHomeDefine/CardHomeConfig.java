package com.d2.serv.game.CardHomeModule.CardHomeDefine;

/**
 * The non-final limits and costs start at 0 and can be reassigned at runtime. Only GREEN and BLUE
 * qualities feed CardHomeCache's card lists.
 */
public class CardHomeConfig {
	
	public final static String CARD_BOX = "CardBox";
	
	//主背包最大容量
	public static int MAX_CAPACITY = 0;
	
	//主背包初始件容量
	public static int INIT_CAPACITY = 0;
	
	//主背包单个找回消费  金币
	public static int ACT_SINGLE_GOLD = 0;
	
	//主背包全部找回消费	金币
	public static int ACT_ALL_GOLD = 0;
	
	//主背包刷新时间
	public static int REFRESH_TIME = 0;
	
	//主背包刷新消费	金币
	public static int REFRESH_GOLD = 0;
	
	//重置奖池消费		金币
	public static int RESET_PRIZE_GOLD = 0;
	
	//卡牌拼图合成所需的碎片
	public static int COMPOSE_NEED_STONE = 0;
	
	//从交换堆中获取卡片
	public final static int FROM_SWAP_BOX = 0;
	
	//从主背包中获取卡片
	public final static int FROM_CARD_BOX = 1;
	
	
	
	//最小交换堆的索引
	public final static int MIN_SWAP_INDEX = 0;
	
	//最大的交换堆的索引
	public final static int MAX_SWAP_INDEX = 2;
	
	//=====================卡片品质=========================
	//绿色卡牌
	public final static int GREEN_QUALITY = 1;
			
	//蓝色卡牌
	public final static int BLUE_QUALITY = 2;
	
	//紫色卡牌
	public final static int PRUPLE_QUALITY = 3;
		
	//橙色卡牌
	public final static int ORANGE_QUALITY = 4;
	
	//金色卡牌
	public final static int GOLD_QUALITY = 5;
	
	
	
	
}
