/*
 * Property indices held as public static int fields. Init fills each of them by reflection through
 * Fill, which ClassIndex and RecordIndex also use with their own lookups. The values are whatever
 * GameKernel.PropertyIndex returns at Init, and each field is -1 until Init runs. Because the
 * field name is the lookup key, renaming a field changes which property it holds.
 */
package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.ToIntFunction;

/**
 * 对象属性的索引, 按字段名从内核查得; 未知的为 -1。
 */
public class PropertyIndex
{
	/**
	 * Field names must match the kernel property names exactly. With the empty prefix nothing is
	 * stripped, so Name is looked up as "Name".
	 */
	public static int Name = -1;
	public static int Level = -1;
	public static int Nation = -1;
	public static int Sex = -1;
	public static int Clothing = -1;
	public static int LogicSceneID = -1;
	public static int HP = -1;
	public static int MP = -1;
	public static int MaxHP = -1;
	public static int MaxMP = -1;
	public static int Energy = -1;
	public static int IsVip = -1;
	public static int CompeteRank = -1;
	public static int CompeteIndex = -1;
	public static int PropertyPoint = -1;
	public static int StrengthAdd = -1;
	public static int AgilityAdd = -1;
	public static int StaminaAdd = -1;
	public static int SkillFreeResetCnt = -1;
	public static int CurSkillTreeIndex = -1;
	public static int SceneTimeSpace = -1;
	public static int NationTimeSpace = -1;
	public static int TeamTimeSpace = -1;
	public static int WorldTimeSpace = -1;
	public static int WhisterTimeSpace = -1;
	public static int TrainTimeSpace = -1;
	public static int AdultOnLineTime = -1;
	public static int AdultLeaveTime = -1;
	public static int AllOnLineTime = -1;
	public static int LastLeaveTime = -1;
	public static int OfflineDaysNum = -1;
	public static int NowLoginTime = -1;
	public static int LastGiftTime = -1;
	public static int GiftTime = -1;
	public static int UserJoinLoginCount = -1;
	public static int DrawReward = -1;
	public static int DrawRewardTime = -1;
	public static int CompeteUseCDTimeCount = -1;
	public static int AddLoginEndTime = -1;
	public static int AddLoginCount = -1;
	public static int NewGiftDate = -1;
	public static int ReachScore = -1;
	public static int ReachStatus = -1;
	public static int ReachRepute = -1;
	public static int ReachTime = -1;
	public static int ReachChangeItemCD1 = -1;
	public static int ReachChangeItemCD2 = -1;
	public static int SGateCount = -1;
	public static int AtkTigerCount = -1;
	public static int OutSearchCurrCount = -1;
	public static int EntryTollGateSceneTimes = -1;
	public static int CompeteCurrCount = -1;
	public static int CompletedDayTaskNum = -1;
	public static int CompeteFightFriendCount = -1;
	public static int FightFiendCount = -1;
	public static int TailSelfRecoverCD = -1;
	public static int TailAtkCDTime = -1;
	public static int TailRewardFlag = -1;
	public static int TailWeekHonour = -1;
	public static int TailBeastHonour = -1;
	public static int TailLastFightTime = -1;
	public static int TailSelfRank = -1;
	public static int IsCompleteRookieTask = -1;
	public static int IsAcceptHomeRookieTask = -1;
	public static int IsCompleteHomeRookieTask = -1;
	public static int NextRookieTaskId = -1;
	public static int OwnCardCount = -1;
	public static int SwapCardStartTime = -1;
	public static int InitCardHome = -1;
	/**
	 * These CardExchange fields are property lookups. RecordIndex has fields with the same names
	 * that are looked up as records, and the two sets of numbers need not match.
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
	public static int AdultIncomeMul = -1;
	public static int ItemName = -1;
	public static int ItemJavaScript = -1;
	public static int ItemFoldNum = -1;
	public static int ItemMaxFoldNum = -1;
	public static int ItemCanBatchUse = -1;
	public static int ItemCountTimeType = -1;
	public static int ItemLimitTimeType = -1;
	public static int CreateItemTime = -1;
	public static int ItemLastEffectTime = -1;
	public static int ItemCanTrade = -1;
	public static int ItemUseLevel = -1;
	public static int ItemSP = -1;
	public static int ItemType2 = -1;
	public static int ItemUseEndTime = -1;
	public static int ItemUseLastTime = -1;
	public static int UseCDTimeType = -1;
	public static int ItemIsAppendLog = -1;
	public static int ItemIsBroadcast = -1;
	public static int AddBlood = -1;
	public static int ItemPrice = -1;
	public static int ItemBindingStatus = -1;
	public static int EquipType = -1;
	public static int EquipUseLevel = -1;
	public static int EquipIdentifyPropCount = -1;
	public static int EquipCanIdentify = -1;
	public static int AttackItemConfig = -1;
	// Equipment (EquipSystem)
	public static int Job = -1;
	public static int EquipJob = -1;
	public static int EquipEffect = -1;
	// role: 资金(CapitalSystem), 经验(LevelSystem), 人物属性(RefreshSystem), 状态(StateSystem)
	public static int Capital0 = -1;
	public static int Capital1 = -1;
	public static int Capital2 = -1;
	public static int Capital3 = -1;
	public static int Exp = -1;
	public static int ExpMul = -1;
	public static int Strength = -1;
	public static int Agility = -1;
	public static int Stamina = -1;
	public static int Attack = -1;
	public static int Defense = -1;
	public static int State = -1;
	// tasks
	public static int DayGoalDate = -1;

	public static void Init(IKernel kernel)
	{
		Fill(PropertyIndex.class, "", GameKernel::PropertyIndex);
	}

	/** 把类 cls 的每个 public static int 字段设为 lookup(字段名去掉前缀 prefix) */
	static void Fill(Class<?> cls, String prefix, ToIntFunction<String> lookup)
	{
		// getFields returns only public fields, inherited ones included, so a private or
		// package-private static int is never filled.
		for (Field f : cls.getFields())
		{
			// Only primitive int fields are set; an Integer or long field is skipped.
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class)
			{
				try
				{
					// The prefix is stripped only when the name starts with it. With "CLASS_",
					// CLASS_BOSSNPC becomes "BOSSNPC", while a field named BOSSNPC would be looked
					// up unchanged. The field is overwritten with whatever lookup returns,
					// including for unknown names.
					f.setInt(null, lookup.applyAsInt(f.getName().substring(f.getName().startsWith(prefix) ? prefix.length() : 0)));
				}
				catch (IllegalAccessException e)
				{
					// setInt on a static final field throws IllegalAccessException, so adding a
					// public static final int constant to a filled class makes Init fail with
					// IllegalStateException.
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
