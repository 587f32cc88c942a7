package com.d2.serv.game.Public;

/**
 * Log type codes are grouped by hundreds: 1 to 3 for money, the 100s for market actions, the 200s
 * for roles, the 300s for stage fights, the 400s for competitions, the 500s for equipment and
 * items, the 600s for tasks, the 700s for slaves and gifts, and 800. Every LOG_TYPE_* value here
 * is distinct, so a new code must not reuse one.
 */
public class LogDefine
{
	/**
	 * Exchange kinds run from 0 to 3. EXCHG_TYPE_COUNT is a code like the others and does not give
	 * the size of the group.
	 */
	public static final int EXCHG_TYPE_ITOI = 0;//物品兑换物品
	public static final int EXCHG_TYPE_MTON = 1;//金钱兑换数值
	public static final int EXCHG_TYPE_ITON = 2;//物品兑换数值
	public static final int EXCHG_TYPE_COUNT = 3;//兑换次数
	/**
	 * Daily codes reuse 0 to 2, the same numbers as EXCHG_TYPE_*. The value alone does not tell
	 * which group it belongs to.
	 */
	public static final int GAMEDAILY_TIME = 0;//时间兑换
	public static final int GAMEDAILY_EXTEND_FRIEND = 1;//拓展好友数量
	public static final int GAMEDAILY_EXCHG_CNT = 2;//兑换次数
	//记录对钱产生影响包括交易 买卖 转账 部分功能扣费或获取金币
	//USER_ID Caituser |PLAYER_ID Caitplayer|PLAYER_EXP Caitexp |STAGE_ID Caitstage |MONEY Caitmoney |BIND_MONEY Caitbindmoney |LEVEL Caitlevel 
	public static final int LOG_TYPE_CAPITAL				   = 0x0001;//Caitcap	  资金变动原因
	//记录市场交易
	public static final int LOG_TYPE_MART_CAPITAL							= 0x0002;//市场交易资金变动
	/**
	 * Written in hex, 0x0001 to 0x0003 equal 1 to 3. They overlap EXCHG_TYPE_* and GAMEDAILY_* but
	 * no other LOG_TYPE_*.
	 */
	public static final int LOG_TYPE_MART_TAX								= 0x0003;//市场交易税收
	/**
	 * Market codes fill 100 to 113 in order.
	 */
	public static final int LOG_TYPE_MART_SALE								= 100;//出售
	public static final int LOG_TYPE_MART_BUY								= 101;//购买
	public static final int LOG_TYPE_MART_RECYCLE							= 102;//回收
	public static final int LOG_TYPE_EXCHANGE								= 103;//兑换
	public static final int LOG_TYPE_USEITEM								= 104;//使用道具
	public static final int LOG_TYPE_MART_STOCK_NEW							= 105;//商品上架
	public static final int LOG_TYPE_MART_STOCK_SALE						= 106;//商品售出
	public static final int LOG_TYPE_MART_STOCK_OFF							= 107;//商品下架
	public static final int LOG_TYPE_MART_STOCK_GET							= 108;//商品使用
	public static final int LOG_TYPE_MART_MART_FAIL							= 109;//商品流拍
	public static final int LOG_TYPE_MART_DEPOT_GET							= 110;//商品从仓库取走
	public static final int LOG_TYPE_MART_SALEOUT							= 111;//元宝寄售的售出
	public static final int LOG_TYPE_SELL_ITEM								= 112;//由于拍卖行折扣而出售
	public static final int LOG_TYPE_STOREHOUSE_ITEM						= 113;//提取仓库降级物品
	//记录玩家行为,仅击杀不做记录
	//USER_ID Caituser |PLAYER_ID Caitplayer|PLAYER_EXP Caitexp |STAGE_ID Caitstage |MONEY Caitmoney |BIND_MONEY Caitbindmoney |LEVEL Caitlevel 
	//记录玩家选服,活跃时长，登陆限制等
	public static final int LOG_TYPE_CREATEROLE         	    = 200;//Caitask	  角色信息
	/**
	 * Role codes 200 to 203 all record role info.
	 */
	public static final int LOG_TYPE_LOAD						= 201;//Caitask	  角色信息
	public static final int LOG_TYPE_OFFLINE					= 202;//Caitask	  角色信息
	public static final int LOG_TYPE_DELROLE       	    = 203;//删除Caitask	  角色信息
	//记录用户行为
	//USER_ID Caituser |值 Caitvalue   |字串1|字串2|字串3|字串4|字串5|字串6
	//记录领主行为: 使用道具等
	//USER_ID Caituser |值 Caitvalue   |被使用的道具 CaitstrValue1  |使用 CaitstrValue2|使用之前数量 CaitstrValue3  |使用0 数量非零
	//记录闯关：当前位置,挑战结果,前后的时间
	public static final int LOG_TYPE_TOLLGATEFIGHT				= 300;//关卡战斗 值 Caitvalue   CaitstrValue1=IsWin CaitstrValue2=UseTime
	/**
	 * Stage fight codes continue the 300 block up to 309.
	 */
	public static final int LOG_TYPE_SGATE						= 301;//SGate Caitvalue   CaitstrValue1=IsWin 
	public static final int LOG_TYPE_FIGHTNPC					= 302;//闯关 值 Caitvalue   CaitstrValue1=NpcName 1出战，0掉落
	public static final int LOG_TYPE_OUTSEARCH					= 303;//历练 
	public static final int LOG_TYPE_PULLROCKERFIGHTNPC			= 304;//记录岩浆
	public static final int LOG_TYPE_GET_DAYGOALEXP				= 305;//领取日目标经验
	public static final int LOG_TYPE_GET_TGCARD_GETITEM			= 306;//通关卡获取物品
	public static final int LOG_TYPE_ENTRY_TOLLGATEFIGHT		= 307;//进入关卡战斗
	public static final int LOG_TYPE_GET_MAGIC_ITEM				= 308;//获取魔法镜物品
	public static final int LOG_TYPE_PULLROCKERFIGHTNPC_GETPRIZE= 309;//拉岩浆获取奖品
	
	//跨服比赛：输赢记录和得经验比例
	//USER_ID Caituser |值 Caitvalue   |CONTRAST_USER CaituserStr1|WIN CaitstrValue2|DRAW  CaitstrValue3|EXP  CaitstrValue4
	public static final int LOG_TYPE_COMPETEFIGHT				= 400;//跨服比赛充值
	/**
	 * Competition codes run from 400 to 407. The block resumes at 410 to 414 for other fight
	 * records, which leaves 408, 409 and 415 upward in the 400s unused.
	 */
	public static final int LOG_TYPE_COMPETEPRIZE				= 401;//领取比赛report奖品
	public static final int LOG_TYPE_SCOREPRIZEEQUIP			= 402;//领取积分装备
	public static final int LOG_TYPE_SCOREPRIZEEXP				= 403;//积分经验
	public static final int LOG_TYPE_COMPETE_ALLATK				= 404;//跨服比赛一键攻击
	public static final int LOG_TYPE_COMPETE_REFRESH			= 405;//跨服比赛扫地
	public static final int LOG_TYPE_WORLD_CUP_GAMING			= 406;//世界杯竞猜
	public static final int LOG_TYPE_WORLD_CUP_GETGAMING		= 407;//世界杯领取竞猜奖励
	//冒险记录：成功/失败   CaitstrValue1  IF_WIN=WIN? L：D    |战斗类型 DEC：武斗 1帮打架2帮打群攻 3.比武  |获得经验值  STATE_ONE=EXP
	//冒险记录：攻打强盗怪  CaitstrValue2
	//冒险记录：攻打强盗怪  CaitseResult
	//冒险记录：攻打强盗怪  Caitvalue   胜利/失败
	//play队员阵亡 Caitvalue=alive? 1:0;
	//提示战斗日志   PLAYER_1 Caitplayer 挑战者 |PLAYER_2 CaitparentID 被挑战者 |1赢 0输 Caitvalue 
	public static final int LOG_TYPE_NM_GET_PRIZE				= 410;//新年天下第一奖励
	public static final int LOG_TYPE_TRAINEXP					= 411;//购买历练经验提示
	
	public static final int LOG_TYPE_LEITAI					= 412;//擂台记录
	public static final int LOG_TYPE_FRIEND_FIGHT			=413;//历练好友对决 
	public static final int LOG_TYPE_TAIL_ATTACK			=414;//冒险加血
	//记录铁匠铺 装备强化，附魔，归元洗练，生成
	//USER_ID Caituser |装备 Caitvalue   |证实名字加品质后缀 CaitstrValue1|证实等级值 CaitstrValue2    |消耗的道具 CaitstrValue3    |成功/是否生成 IF_WIN 
	public static final int LOG_TYPE_EQUIPCOMPOSE				= 500;//合成(消耗的道具 CaitstrValue3    成功/是否生成 IF_WIN   |合成的装备ID CaitstrValue1    |合成的装备名字 CaitstrValue2  |0=合成成功   0；）
	/**
	 * Equipment and item codes run from 500 to 529 with no gaps. The entries from 516 to 521 carry
	 * no description.
	 */
	public static final int LOG_TYPE_EQUIPFLUSHPROP				= 501;//洗练(装备ID  CaitstrValue1 装备名字 CaitstrValue2   Caitvalue  IF_WIN 洗练条目  CAITVALUE1= INDEX 消耗原石或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPADDHOLE				= 502;//打孔(装备ID  CaitstrValue1 装备名字 CaitstrValue2   装备等级  Caitvalue    否是制造成功  IF_WIN 消耗原石或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPCONSOLIDATE			= 503;//归元(装备ID  CaitstrValue1 装备名字 CaitstrValue2   Caitvalue  IF_WIN                                         消耗原石或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPADDMAGIC				= 504;//附魔(装备ID  CaitstrValue1 装备名字 CaitstrValue2 镶嵌魔法 CaitstrValue3   Caitvalue  IF_WIN 是否制造成功 CAITVALUE1= INDEX 消耗原石或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPENCHASE				= 505;//镶嵌(装备ID  CaitstrValue1 装备名字 CaitstrValue2 镶嵌魔法 CaitstrValue3   Caitv1=ret位置ID   Caitv2=IF_WIN  带走魔法的控制条件：  Caitvalue   Caitvalue   消耗原石或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPREPAIRE				= 506;//修理(装备ID  CaitstrValue1 装备名字 CaitstrValue2  IF_WIN ：置1                                                  消耗的金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPIDENTIFY				= 507;//鉴定(装备ID  CaitstrValue1 装备名字 CaitstrValue2  Caitvalue    否是制造成功  IF_WIN 消耗石头或者金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_EQUIPIDIVADE				= 508;//分解(装备ID  CaitstrValue1 装备名字 CaitstrValue2               IF_WIN：置1                              得到的精髓和金币 CaitvalueDouble=STONE  )
	public static final int LOG_TYPE_PLAYERDROPITEM				= 509;//被PK怪掉落物品 道具 唯一标识  CaitstrValue1 道具名字 CaitstrValue2           置 1                                        原物品拥有者 Caitvalue  
	public static final int LOG_TYPE_NPCDROP					= 510;//被NPC怪掉落   物品
	public static final int LOG_TYPE_TRAINDROP					= 511;//历练掉落
	public static final int LOG_TYPE_CREATEIDENTIFYEQUIP	    = 512;//帮会流浪商人产入
	public static final int LOG_TYPE_TGCARD						= 513;//通关卡道具消耗
	public static final int LOG_TYPE_EQUIPINSCRIBE				= 514;//强化铸印
	public static final int LOG_TYPE_RECAST					    = 515;//重铸
	public static final int LOG_TYPE_REWARD					    = 516;
	public static final int LOG_TYPE_AVATAR_CAHNGE				= 517;
	public static final int LOG_TYPE_AVATAR                     = 518;
	public static final int LOG_TYPE_SET_AVATAR		            = 519;
	public static final int LOG_TYPE_ADD_DAYS_AVATAR			= 520;
	public static final int LOG_TYPE_EQUIP_CHANGE				= 521;
	public static final int LOG_TYPE_DEL_GIFT					= 522;// 成功删除 礼物
	public static final int LOG_TYPE_TAIL_ADDHP					= 523;//冒险状态加血
	public static final int LOG_TYPE_CARD_PRIZE					= 524;//抽卡奖励
	public static final int LOG_TYPE_CARD_COMPOSE				= 525;//卡合成卡
	public static final int LOG_TYPE_REACH_CHANGE_ITEM			= 526;//合成道具
	public static final int LOG_TYPE_REACH_REPLACE_ITEM			= 527;//替换道具
	public static final int LOG_TYPE_REACH						= 528;
	public static final int LOG_TYPE_CARD_SWAP					= 529;//卡交换
	//领取任务奖励
    public static final int	LOG_TYPE_TASK			  	= 600;//任务领取奖品Caitvalue  
    /**
     * Task and effort reward logs use 600 and 601.
     */
    public static final int	LOG_TYPE_EFFORT			  	= 601;//EFFORT领取奖品Caitvalue  
    //抚养奴隶
    //服务器 无操作时间 领主名 家园名 时间 领主ID 家园ID 当前人口 金币
    public static final int	LOG_TYPE_SLAVE			  	= 700;//Caitvalue  
    /**
     * Slave and gift codes run from 700 to 703.
     */
    public static final int	LOG_TYPE_AUTOACTION		  	= 701;//Caitvalue  
    public static final int	LOG_TYPE_GETGIFT			= 702;//Caitvalue
    public static final int	LOG_TYPE_DBGIFT			    = 703;//Caitvalue
  
	/**
	 * LOG_TYPE_CAPITAL0 is 800 and has no numeric tie to LOG_TYPE_CAPITAL, which is 1. Choose
	 * between them by name, not by the shared prefix.
	 */
	public static final int	LOG_TYPE_CAPITAL0				   = 800;//addexp Caitvalue   Caitstr1=0LV1+1LV2
}
