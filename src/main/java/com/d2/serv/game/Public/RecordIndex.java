/*
 * Record (table) indices filled by Init through PropertyIndex.Fill, with GameKernel.RecordIndex as
 * the lookup and no prefix. Each field name, such as TaskAccepted_Rec, is the exact record name
 * looked up.
 */
package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;

/**
 * 对象表格的索引, 按字段名从内核查得; 未知的为 -1。
 */
public class RecordIndex
{
	public static int UseSkillRec = -1;
	public static int UpSkillRec = -1;
	public static int UsedSkillRec = -1;
	public static int TeamRec = -1;
	public static int AutoDelItemRecord = -1;
	public static int UseLimitCountRec = -1;
	public static int AddLoginRewardRec = -1;
	public static int JoinLoginRewardRec = -1;
	public static int PlasmRec = -1;
	public static int ReachTimeRec = -1;
	public static int RingExRec = -1;
	public static int TaskAccepted_Rec = -1;
	public static int TaskCompleted_Rec = -1;
	public static int SubTaskAccepted_Rec = -1;
	public static int CardMenu = -1;
	public static int FriendRecord = -1;
	/**
	 * These share their names with the CardExchange properties in PropertyIndex but are looked up
	 * as records, so the numbers need not match. Pass them to record methods, not property ones.
	 */
	public static int CardExchange01 = -1;
	public static int CardExchange02 = -1;
	public static int CardExchange03 = -1;
	public static int CardExchange04 = -1;
	public static int CardExchange05 = -1;
	public static int CardExchange06 = -1;
	public static int CardExchange07 = -1;
	public static int CardExchange08 = -1;
	public static int CardExchange09 = -1;
	public static int CardExchange10 = -1;
	public static int CardExchange11 = -1;
	public static int IdentifyPropRec = -1;
	public static int BrotherObjRec = -1;
	public static int LevelAttackRec = -1;
	// role: 出战技能(SkillSystem)
	public static int ActiveSkillRec = -1;

	public static void Init(IKernel kernel)
	{
		// Each call overwrites every field with a fresh lookup result.
		PropertyIndex.Fill(RecordIndex.class, "", GameKernel::RecordIndex);
	}
}
