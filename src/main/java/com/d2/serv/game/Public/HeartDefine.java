/*
 * Integer ids for heartbeat kinds, numbered consecutively from 0 to 31, with HEART_MAX set to 128.
 */
package com.d2.serv.game.Public;

public class HeartDefine {

	/**
	 * The ids run without gaps from 0 to 30 in this block, each tagged with the action its
	 * heartbeat drives.
	 */
	public static final int	TEST_NPC_HEART						= 0;		//NPC移动 
	public static final int	END_FIGHT_HEART						= 1;		//战斗后处理
	public static final int	DATTASK_FLUSH_HEATR					= 2;		//每日刷新的一次处理
	public static final int	REFRESHSHOP_EQUIP_HEART				= 3;		//装备商店刷新策略
	public static final int	AUTOATTACK_HEART					= 4;		//自动攻击的心跳
	public static final int	SLAVE_DEL_SLAVE						= 5;		//占领的时候刷新
	public static final int	REFRESHSHOP_SENIOREQUIP_HEART		= 6;		//刷新高级镔铁的次数
	public static final int	HEARTBOSS_REFRESH					= 7;		//刷新BOSS
	public static final int	HEARTBOSS_BEAT						= 8;		//击杀BOSS
	public static final int	HEART_NATMATCH_MATCH				= 9;		//刷新国家匹配心跳
	public static final int	HEART_NATMATCH_FIGHT				= 10;		//匹配战斗心跳
	public static final int	HEART_SGATE_FIGHT					= 11;		//闯关战斗心跳
	public static final int	HEART_NATMATCH_PRIZE				= 12;		//刷新国家被攻击发奖
	public static final int REFRESHSHOP_BLACK_HEART				= 13;		//刷新黑市
	public static final int HEART_BUFF							= 14;		//buff刷新状态
	public static final int HEART_SGATE_OUT						= 15;		//副本延迟离开
	/**
	 * The VIP, spectator, money tree and gift ids (16 to 19) follow straight after the buff and
	 * instance ids.
	 */
	public static final int HEART_VIP_AVAIL						= 16;		//VIP激活
	public static final int HEART_REFRESH_COMPETELOOKCOUNT		= 17;		//让观战的人下来
	public static final int HEART_PULLROCKER					= 18;		//摇钱树的次数
	public static final int HEART_GETGIFT						= 19;		//打开礼包
	public static final int HEART_GAMEWORLD_REFEXPMUL			= 20;       //刷新经验倍数
	public static final int HEARTMYSTIC_REFRESH					= 21;   	//刷新神秘物品出现时间
	public static final int HEART_TITLE_DURA_REFRESH			= 22;   	//头衔耐久度刷新
	public static final int HEART_SLAVE_SPEED_BUILD				= 23;   	//殖民等级、繁荣度对发展建设的加速效果	
	public static final int HEART_LEITAI_BREAK					= 24;   	//擂台结束离开
	/**
	 * The tail beast ids take 25 to 30 in sequence.
	 */
	public static final int HEART_TAILBEAST_DETECT				= 25;   	//尾兽活动开启时爆出探测入口
	public static final int HEART_TAILBEAST_ENTRY				= 26;   	//尾兽活动入口爆尾兽
	public static final int HEART_TAILBEAST_BCAST_HONOUR		= 27;   	//尾兽活动国家荣誉广播
	public static final int HEART_TAILBEAST_BCAST_TAILINFO		= 28;   	//尾兽活动全服尾兽剩余时间广播
	public static final int HEART_TAILBEAST_BCAST_HERALD		= 29;   	//尾兽探测广播，第一个捕捉尾兽的玩家信息
	/**
	 * This holds the same value, 30, as HEART_REACH_REPLACE_ITEM below, so the two names cannot be
	 * told apart by value.
	 */
	public static final int H_TAILBEAST_SHOWMSGBOX				= 30;   	//尾兽活动结束前提示


	/**
	 * 将离身镜替换身上装备的时机放在心跳内判断
	 */
	public static final int HEART_REACH_REPLACE_ITEM	= 30;

	/**
	 * 心跳：离身镜炫耀装备信息，并清除对应角色身上此装备原有信息
	 */
	public static final int HEART_REACH_CHANGE_RADIATE	= 31;


	/**
	 * This is above every id defined here, the highest being 31, so the values from 32 up to it
	 * are unassigned.
	 */
	public static final int  HEART_MAX				= 128;
}
