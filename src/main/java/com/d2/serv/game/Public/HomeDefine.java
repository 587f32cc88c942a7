/*
 * Holds the numeric rules and codes for the home feature: two small formulas for population and
 * pay, fixed limits such as level, map size and neighbor count, column indexes into a player's
 * home info record, and several groups of state and type codes. Everything is static and the class
 * holds no state, so callers read the values directly. Codes in different groups reuse the same
 * small numbers, so a value only has meaning together with the group it came from.
 */
package com.d2.serv.game.Public;

public class HomeDefine
{
	/**
	 * Returns a fixed population step of 1; it takes no arguments and reads no state.
	 */
	public static int GetCyclePopu()
	{
		return 1;
	}
	/**
	 * Pay is the population divided by 100 using Java integer division, which truncates toward
	 * zero: 250 gives 2, 99 gives 0 and -150 gives -1, so any population below 100 yields no pay.
	 */
	public static int GetPayFromPopu(int popu)
	{
		return popu/100;
	}
	//最大等级
	public static final int HOME_MAX_LEVEL =                 10;
	//最小人口
	public static final int PET_MIN_CAPITAL =               200;
	//信息刷新时间 秒
	public static final int HOME_INFO_TIME =                  3;
	//好友数量限制
	public static final int HOME_NEIGHBOR_CNT =               3;
	//最小开放等级
	public static final int HOME_MIN_LEVEL =                 18;
	//最小开放排名
	public static final int HOME_MIN_RANK =                   1;
	//手下开放
	public static final int STEAL_MIN_RANK =                  3;
	//最大宽度
	public static final int HOME_MAX_WIDTH =                180;
	//最大高度
	public static final int HOME_MAX_HEIGHT =                60;
	//等级差限制
	public static final int SLAVE_MAX_LEV_DIFF =             10;
	//列表显示的范围
	public static final int HOME_LIST_AREA =                 15;
	/**
	 * Column indexes into the home info record, starting at 0. The numbering is not contiguous: no
	 * constant here takes 17, 19, 21, 23 or 24, and the highest index is 37, so anything holding
	 * every column by index needs at least 38 slots.
	 */
	public static final int INFO_CLO_NAME					= 0;
	public static final int INFO_CLO_LEVEL					= 1;
	public static final int INFO_CLO_SEX					= 2;
	public static final int INFO_CLO_CLOTHING				= 3;
	public static final int INFO_CLO_RANK					= 4;
	public static final int INFO_CLO_POPULAR				= 5;
	public static final int INFO_CLO_SLAVETYPE				= 6;
	public static final int INFO_CLO_HOST					= 7;
	public static final int INFO_CLO_PROTIME				= 8;
	public static final int INFO_CLO_BEARRESTCNT			= 9;
	public static final int INFO_CLO_BOOM					= 10;
	public static final int INFO_CLO_WIDTH					= 11;
	public static final int INFO_CLO_GRAIN					= 12;
	public static final int INFO_CLO_WEATHER				= 13;
	public static final int INFO_CLO_WEATHER_X				= 14;
	public static final int INFO_CLO_WEATHER_Y				= 15;
	public static final int INFO_CLO_WEATHER_REFTIME		= 16;
	/**
	 * From here the indexes move in uneven steps (18, 20, 22, 25, 26), so a new column must be
	 * checked against every existing value before a number is picked.
	 */
	public static final int INFO_CLO_SLAVE_FAWN_CNT		=18;
	public static final int INFO_CLO_SLAVE_FAWN_TIME	=20;
	public static final int INFO_CLO_SLAVE_APPE_CNT		=22;
	public static final int INFO_CLO_SLAVE_APPE_TIME	=25;
	public static final int INFO_CLO_SLAVE_FAZE_CNT		=26;
	public static final int INFO_CLO_SLAVE_FAZE_TIME	=27;
	public static final int INFO_CLO_WORK_FOR			= 28;
	public static final int INFO_CLO_INTEREXP			= 29;
	public static final int INFO_CLO_SLAVE_MAXPOS		= 30;
	public static final int INFO_CLO_PETBEGWORKTIME		= 31;
	public static final int INFO_CLO_PETLEAVETIME		= 32;
	public static final int INFO_CLO_NATION				= 33;
	public static final int INFO_CLO_BOARD				= 34;
	public static final int INFO_CLO_STAY_HOME   		= 35;
	public static final int INFO_CLO_BUSY_STATE    	= 36;
	public static final int INFO_CLO_COMPETE_INDEX	= 37;
	//单元类型
	public static final int UNIT_TYPE_BUILD = 0;
	public static final int UNIT_TYPE_ADORN = 1;
	//操作失败
	public static final int OPERATE_FAIL    = 0;
	//操作成功
	public static final int OPERATE_SUCCESS = 1;
	//建筑状态
	public static final int BUILD_STATE_NORMAL = 0;
	public static final int BUILD_STATE_BUILDING = 1;
	//蛋的状态
	public static final int EGG_STATE_NULL = 0;
	/**
	 * Egg states run from 0 to 4, with 0 meaning no egg, so a freshly zeroed egg field reads as
	 * EGG_STATE_NULL.
	 */
	public static final int EGG_STATE_GROW = 1;
	public static final int EGG_STATE_INCUBATE = 2;
	public static final int EGG_STATE_GAIN = 3;
	public static final int EGG_STATE_FIGHTING = 4;
	//天气
	public static final int WEATHER_SUN    = 0;
	public static final int WEATHER_RAIN   = 1;
	public static final int WEATHER_WIND   = 2;
	//玩家列表奴隶标示
	public static final int PLAYERLIST_SLAVE_NULL = 0;
	/**
	 * Player list slave flags use 0 as the empty marker, while the FRIEND_STATE, SLAVE_STATE and
	 * COMPETE_STATE codes below start at 1, so 0 means "none" only in the PLAYERLIST groups.
	 */
	public static final int PLAYERLIST_SLAVE_WORK = 1;
	public static final int PLAYERLIST_SLAVE_BUILD = 2;
	public static final int PLAYERLIST_SLAVE_UP = 3;
	public static final int PLAYERLIST_SLAVE_INFRIEND = 4;
	public static final int PLAYERLIST_SLAVE_WEED = 5;
	//玩家列表竞争标示
	public static final int PLAYERLIST_COMPETE_NULL = 0;
	/**
	 * The two compete groups number the same outcome differently: LOSE is 3 here and 2 in
	 * COMPETE_STATE. Converting between them therefore needs an explicit mapping rather than
	 * passing the value through.
	 */
	public static final int PLAYERLIST_COMPETE_ROB = 1;
	public static final int PLAYERLIST_COMPETE_PROTECT = 2;
	public static final int PLAYERLIST_COMPETE_LOSE = 3;
	//冒险信息类型
	public static final int INFO_TYPE_GARDEN   = 0;
	public static final int INFO_TYPE_SLAVE    = 1;
	public static final int INFO_TYPE_PET      = 2;
	//事件类型
	public static final int EVENT_TYPE_0       = 0;//采集石头
	public static final int EVENT_TYPE_1       = 1;//采集荣誉
	/**
	 * The event codes are the digits 0 to 6 carried in the constant names; EVENT_TYPE_2 has no
	 * description of its own.
	 */
	public static final int EVENT_TYPE_2       = 2;
	public static final int EVENT_TYPE_3       = 3;//采集经验
	public static final int EVENT_TYPE_4       = 4;//捕捉宠物
	public static final int EVENT_TYPE_5       = 5;//采集水果
	public static final int EVENT_TYPE_6       = 6;//蛋突变
	//资源类型
	public static final int RES_TYPE_50       = 50;//水果
	public static final int RES_TYPE_51       = 51;//精髓
	public static final int RES_TYPE_52       = 52;//蛋
	public static final int RES_TYPE_53       = 53;//救助凭证
	public static final int RES_TYPE_54       = 54;//粮仓空间（防盗）
	public static final int RES_TYPE_55       = 55;//好友数量
	public static final int RES_TYPE_56       = 56;//孵蛋监控时间
	//好友状态
	public static final int FRIEND_STATE_BUSING  = 1;//忙碌
	public static final int FRIEND_STATE_IDLE  = 2;//空闲
	//奴隶状态
	public static final int SLAVE_STATE_WORKING  = 1;//工作
	public static final int SLAVE_STATE_OUTDOOR  = 2;//外出
	public static final int SLAVE_STATE_IDLE     = 3;//空闲
	//家园竞争状态
	public static final int COMPETE_STATE_ROB    = 1;//抢夺(防御)
	public static final int COMPETE_STATE_LOSE   = 2;//失去
	public static final int COMPETE_STATE_IDLE   = 3;//空闲
	/**
	 * Output type 1 marks food output and 2 marks item output; 0 is not assigned.
	 */
	public static final int OUTPUT_TYPE_FOOD = 1;
	public static final int OUTPUT_TYPE_ITEM = 2;
	
	/**
	 * Result codes of an item pick: success is 1 and each failure reason has its own value from 2
	 * to 5, so failure cannot be tested with a plain zero check.
	 */
	public static final int ITEM_PICK_SUCCESS = 1;
	public static final int ITEM_PICK_IS_PACKED = 2;
	public static final int ITEM_PICK_DEPOT_LACK = 3;
	public static final int ITEM_PICK_NO_DEPOT = 4;
	public static final int ITEM_PICK_GRAIN_FULL = 5;	//主人粮仓已满，高于总粮仓容量
	
	
	
}
