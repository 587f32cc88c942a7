/*
 * Fixed integer codes for the reason a fight starts, plus a separate small set of fight result
 * codes. The slave and garden reasons take bounded ranges (5 to 15, 16 to 25), marked by BEGIN and
 * END constants.
 */
package com.d2.serv.game.Public;

public class FightReason
{
	// 普通动作 1
	public static final int FIGHT_REASON_FIGHT = 1;

	// 竞技场玩家 2
	public static final int FIGHT_REASON_COMPETEPLAYER = 2;

	// 竞技场NPC 3
	public static final int FIGHT_REASON_COMPETENPC = 3;

	// 副本 4
	public static final int FIGHT_REASON_CLONESCENE = 4;

	// 殖民 5-15
	public static final int FIGHT_REASON_SLAVE_BEGIN=5;
	//空闲 6
	public static final int FIGHT_REASON_SLAVE_FREE=6;
	//殖民 7
	public static final int FIGHT_REASON_SLAVE_SLAVE=7;
	//被殖民 8
	public static final int FIGHT_REASON_SLAVE_HOST=8;
	//反抗 9
	public static final int FIGHT_REASON_SLAVE_REVOIT=9;
	//营救 10
	public static final int FIGHT_REASON_SLAVE_RESCUE = 10;
	/**
	 * Named slave reasons end at 10, so 11 to 15 lie inside the range with no name.
	 */
	public static final int FIGHT_REASON_SLAVE_END=15;

	// 花园 16-25
	public static final int FIGHT_REASON_GARDEN_BEGIN=16;
	/**
	 * The garden reasons 17 to 19 sit inside the range 16 to 25.
	 */
	public static final int FIGHT_REASON_GARDEN_NPC = 17;
	public static final int FIGHT_REASON_GARDEN_SLAVE = 18;
	public static final int FIGHT_REASON_GARDEN_ACTIVE = 19;
	public static final int FIGHT_REASON_GARDEN_END=25;

	// 竞技好友 27
	public static final int FIGHT_REASON_COMPETEFRIEND = 27;

	// 世界杯 30
	public static final int FIGHT_REASON_WORLDCUP = 30;

	// 国家统一之战 35
	public static final int FIGHT_REASON_NATMATCH = 35;

	// 闯关 40
	public static final int FIGHT_REASON_SINGLEGATE = 40;

	//野外打BOSS 45
	public static final int FIGHT_REASON_PUBSCNEEMONSTER = 45;

	//抢夺 50
	public static final int FIGHT_REASON_TRAIN_ROB = 50;
	// 战魂巢 55
	public static final int FIGHT_REASON_HOME_EGG_ROB = 55;
	/**
	 * Shares the 55 to 56 block with FIGHT_REASON_HOME_EGG_ROB.
	 */
	public static final int FIGHT_REASON_HOME_EGG_CHUCK = 56;

	//打败擂台boss离开 57
	public static final int FIGHT_REASON_BEAT_LEITAI = 57;

	//打尾兽 58
	public static final int FIGHT_REASON_TAILBEAST = 58;

	/**
	 * Result codes reuse small numbers from the reason codes; FIGHT_WIN and FIGHT_REASON_FIGHT are
	 * both 1. A value's meaning therefore depends on whether it was stored as a reason or as a
	 * result.
	 */
	public static final int FIGHT_FAIL = -1;
	public static final int FIGHT_LOST = 0;
	public static final int FIGHT_WIN = 1;
	public static final int FIGHT_NULL = 2;
}
