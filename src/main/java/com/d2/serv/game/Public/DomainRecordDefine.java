/*
 * Resolves the kernel's numeric indices for domain records and domain properties and caches them
 * in static int fields, so other code can address that data by index instead of by name. Each
 * field starts at -1. It keeps that value until InitDomainRecord runs with the name of the domain
 * it belongs to. Each call fills only the fields of one domain, so the method has to run once per
 * domain before those fields are read. Each lookup passes a server constant, a field constant from
 * DomainDefine and the record or property name to the kernel.
 */
package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;

public class DomainRecordDefine {
	// SERVER_COMPETE
	public static int COMPETE_COMPETERECORD = -1;//查看资料列表  0-name 1-level 2-rank
	/**
	 * Resolved from the same name, "CompeteLastWinRec", as COMPETE_LASTWINREC, so after init both
	 * fields hold the same index.
	 */
	public static int COMPETE_COMPETELASTWIN = -1;
	public static int COMPETE_LASTWINREC = -1;//上次本服冠军
	public static int COMPETE_RANKMAXMIN = -1;//竞技最大排名
	/**
	 * The COMPETE_NM_ fields are property indices, resolved with FindDomainPropertyIndex under the
	 * national match field. The COMPETE_ entries above are record indices.
	 */
	public static int COMPETE_NM_ISSTART = -1;
	public static int COMPETE_NM_HAVEFIGHT = -1;
	public static int COMPETE_NM_ORDER = -1;
	public static int COMPETE_NM_WEEKINIT = -1;
	public static int COMPETE_NM_DAYSTEP = -1;
	public static int COMPETE_NM_FIGHTTIME = -1;

	// SERVER_MART
	public static int MART_SHOWREC = -1;//炫耀物品列表

	// SERVER_WORLDCUP
	public static int WORLDCUP_FIGHTROLEWIN16 = -1;
	public static int WORLDCUP_FIGHTFIEL16 = -1;
	public static int WORLDCUP_FIGHTSERIAL = -1;

	// SERVER_MIXINFO
	public static int VIRTUALSHOP_BUTITEMREC = -1;//购买记录
	public static int VIRTUALSHOP_TOPREC = -1;//商城热销榜
	public static int NATIONDATA_ROLECOUNT = -1;//国家数据
	/**
	 * NATIONDATA_MINNATION and NATIONDATA_MAXNATION are property indices. NATIONDATA_ROLECOUNT is
	 * a record index from the same field.
	 */
	public static int NATIONDATA_MINNATION = -1;
	public static int NATIONDATA_MAXNATION = -1;
	
	/**
	 * The three WORLD_*MUL fields are property indices. WORLD_EXP1 to WORLD_EXP3 below are record
	 * indices under the same game world config field.
	 */
	public static int WORLD_EXPMUL = -1;
	public static int WORLD_CAPMUL = -1;
	public static int WORLD_DROPMUL = -1;
	public static int WORLD_EXP1 = -1;
	public static int WORLD_EXP2 = -1;
	public static int WORLD_EXP3 = -1;

	/**
	 * Resolved in the "mixinfo" branch, like the SAVEITEMINFO_ fields that follow.
	 */
	public static int GIFT_ALLGIFTRECORD = -1;
	public static int SAVEITEMINFO_SHOWITEMS = -1;		//保存展示的物品
	public static int SAVEITEMINFO_PRBROADCAST = -1;	//保存全服公告
	public static int SAVEITEMINFO_PRSHOWITEMS = -1;	//保存展示个人的物品
	public static int SAVEITEMINFO_MYSTICITEM = -1;		//保存神秘物品信息


	// SERVER_TOP
	public static int TOP_RICH0 = -1;
	public static int TOP_RICH2 = -1;
	public static int TOP_DAYGOAL_RANK_RECO = -1;
	public static int TOP_DAYGOAL_HONORPRIZE_REC2 = -1;
	public static int TOP_DAYGOAL_ATKBOSS_REC = -1;
	public static int TOP_DAYGOAL_MONEYPRIZE_REC4 = -1;
	public static int TOP_DAYGOAL_RANK_RECO5 = -1;
	public static int TOP_DAYGOAL_MONEYPRIZE_REC = -1;
	public static int TOP_DAYGOAL_HONORPRIZE_REC = -1;


	//尾兽
	public static int TOLLGATE_TAILBEAST_SWITCH = -1;	//尾兽活动激活状态
	public static int TOLLGATE_TAILBEAST_DETECT = -1;	//尾兽探测入口激活状态
	public static int TOLLGATE_TAILBEAST_REC = -1;		//尾兽记录
	public static int TOLLGATE_TAILBEAST_NHONOUR_REC = -1;	//尾兽国家荣誉记录
	public static int TOLLGATE_TAILBEAST_LASTWINNER_REC = -1;	//尾兽上周个人获奖记录
	public static int TOLLGATE_TAILBEAST_OTHER_REC = -1;	//400-1 尾兽id	401-1 尾兽捕捉总个数	402-int	 清空尾兽记录时间

	/**
	 * Resolved in the "top" branch under the turn card field, not in the tail beast lookups listed
	 * just above it.
	 */
	public static int TOP_TURNCARD_RANK = -1;

	//home
	public static int HOME_TASK_BOARD_CAN_RECE = -1;

	//卡牌
	public static int CARDHOME_COMPOSITE_REC = -1;

	//离身镜装备信息
	public static int REACH_CHANGE_ITEM = -1;

	
	/**
	 * Picks one branch by an exact, case-sensitive match on domainname, for example "tollGate" or
	 * "cardHome". A name that matches no branch changes nothing. Calling it again for the same
	 * domain repeats the lookups and overwrites that domain's fields with the kernel's current
	 * answers. Fields of other domains are never touched.
	 */
	public static void InitDomainRecord(IKernel kernel,String domainname){
		// equals is called on domainname, so a null name throws NullPointerException before any
		// field is set.
		if(domainname.equals("mixinfo"))
		{
			VIRTUALSHOP_BUTITEMREC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_VIRTUALSHOP, "BuyItemCountRec");
			VIRTUALSHOP_TOPREC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_VIRTUALSHOP, "BuyItemTopRec");
			NATIONDATA_ROLECOUNT = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_NATIONDATA, "NationRoleCount");
			NATIONDATA_MINNATION = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_NATIONDATA, "MinRoleNation");
			NATIONDATA_MAXNATION = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_NATIONDATA, "MaxRoleNation");

			WORLD_EXPMUL = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "WorldExpMul");
			WORLD_CAPMUL = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "WorldCapMul");
			WORLD_DROPMUL = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "WorldDropMul");
			WORLD_EXP1 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "AddEpType1");
			WORLD_EXP2 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "AddEpType2");
			WORLD_EXP3 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GAMEWORLDCFG, "AddEpType3");

			GIFT_ALLGIFTRECORD = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_GIFT, "AllGiftRecord");

			SAVEITEMINFO_SHOWITEMS = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_ITEMINFO, "ShowItemRec");
			SAVEITEMINFO_PRBROADCAST = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_ITEMINFO, "PRBroadCastRec");
			SAVEITEMINFO_PRSHOWITEMS = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_ITEMINFO, "PRShowItemInfoRec");
			SAVEITEMINFO_MYSTICITEM = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.MIXINFO_FIELD_ITEMINFO, "MysticItemRec");
			// Resolved under the field constant DomainDefine.REACH_CHANGE_ITEM rather than one of
			// the MIXINFO_FIELD_ constants used by the other lookups in this branch.
			REACH_CHANGE_ITEM = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MIXINFO, DomainDefine.REACH_CHANGE_ITEM,"ReachChangeItemRec");
		}else if(domainname.equals("compete"))
		{
			COMPETE_COMPETERECORD = kernel.FindDomainRecordIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_COMPETE, "CompeteRecord");
			COMPETE_COMPETELASTWIN = kernel.FindDomainRecordIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_COMPETE, "CompeteLastWinRec");
			COMPETE_LASTWINREC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_COMPETE, "CompeteLastWinRec");
			COMPETE_RANKMAXMIN = kernel.FindDomainRecordIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_COMPETE, "CompeteRankMaxMin");
			COMPETE_NM_ISSTART = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NatMatchIsStart");
			COMPETE_NM_HAVEFIGHT = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NatMatchHaveFight");
			COMPETE_NM_ORDER = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NatMatchOrder");
			COMPETE_NM_WEEKINIT = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NatMatchWeekInit");
			COMPETE_NM_DAYSTEP = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NatMatchDayStep");
			COMPETE_NM_FIGHTTIME = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_COMPETE, DomainDefine.COMPETE_FIELD_NMATCH, "NMFightTime");
		}else if(domainname.equals("mart"))
		{
			// The record name "ShowItemRec" is also used for SAVEITEMINFO_SHOWITEMS. The two
			// lookups differ in server and field constants, so they are separate lookups.
			MART_SHOWREC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_MART, DomainDefine.MART_FIELD_MART, "ShowItemRec");
		}else if (domainname.equals("worldcup"))
		{
			WORLDCUP_FIGHTROLEWIN16 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_WORLDCUP, DomainDefine.WORLDCUP_FIELD_WORLDCUP, "FightRoleWin16");
			WORLDCUP_FIGHTFIEL16 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_WORLDCUP, DomainDefine.WORLDCUP_FIELD_WORLDCUP, "FightFile16Rec");
			WORLDCUP_FIGHTSERIAL = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_WORLDCUP, DomainDefine.WORLDCUP_FIELD_WORLDCUP, "WorldCupSerial");
		}else if (domainname.equals("tollGate")){//关卡
			// The two tail beast switch and detect entries are property indices. The remaining
			// tail beast entries in this branch are record indices.
			TOLLGATE_TAILBEAST_SWITCH = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "activeSwitch");
			TOLLGATE_TAILBEAST_DETECT = kernel.FindDomainPropertyIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "detectSwitch");
			TOLLGATE_TAILBEAST_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "TailBeastRec");
			TOLLGATE_TAILBEAST_NHONOUR_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "NationHonourRec");
			TOLLGATE_TAILBEAST_LASTWINNER_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "LastWeekWinnerRec");
			TOLLGATE_TAILBEAST_OTHER_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOLLGATE, DomainDefine.TOLLGATE_FIELD_TAILBEAST, "otherRec");
		}else if (domainname.equals("top"))
		{
			TOP_RICH0 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_TOP, "RichPlayerRec0");
			TOP_RICH2 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_TOP, "RichPlayerRec2");
			// All the TOP_DAYGOAL_ entries are looked up under TOP_FIELD_DAYGOAL. The two rich
			// lists above use TOP_FIELD_TOP.
			TOP_DAYGOAL_RANK_RECO = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteWinRec");
			TOP_DAYGOAL_HONORPRIZE_REC2 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteHonorPrizeRec2");
			TOP_DAYGOAL_ATKBOSS_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "DayGoalKillBossRec");
			TOP_DAYGOAL_MONEYPRIZE_REC4 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteMoneyPrizeRec4");
			TOP_DAYGOAL_RANK_RECO5 = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteWinRec5");
			TOP_DAYGOAL_MONEYPRIZE_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteMoneyPrizeRec");
			TOP_DAYGOAL_HONORPRIZE_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_DAYGOAL, "CompeteHonorPrizeRec");
			TOP_TURNCARD_RANK = kernel.FindDomainRecordIndex(DomainDefine.SERVER_TOP, DomainDefine.TOP_FIELD_TURNCARD,
					"TurnCardScoreRank");

		}else if (domainname.equals("home"))
		{
			// Only this one index is resolved for "home".
			HOME_TASK_BOARD_CAN_RECE = kernel.FindDomainRecordIndex(DomainDefine.SERVER_HOME, DomainDefine.HOME_FIELD_TASKBOARD, "TaskBoardCanRece");
		}else if (domainname.equals("cardHome"))
		{
			// Only this one index is resolved for "cardHome".
			CARDHOME_COMPOSITE_REC = kernel.FindDomainRecordIndex(DomainDefine.SERVER_CARDHOME, DomainDefine.CARDHOME_FIELD_CARD, "CardCompositeRec");
		}
 	}
}
