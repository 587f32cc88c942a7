/*
 * Enforces the rules for using items: expiry of time-limited items, sell and trade flags, level
 * and scene checks, and a per-type daily use count stored in each player's UseLimitCountRec
 * record. Initialize stores the kernel and looks up peer modules, and ThreadInitialize then
 * registers the static callbacks and loads the caps from ini files, so it must run second. A
 * single use goes through OnItemSelect, which calls CanBaseUseItem and then the item script's
 * OnUse. A batch use goes through OnCustomBatchUseItems, which calls CanBatchUseItems and then
 * BatchUseItems. On player load, OnPlayerLoadAfter aligns the record with the loaded caps and
 * resets counts after a day boundary.
 */
package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Interface.IEnergySystem;
import com.d2.serv.game.Interface.IItemBaseSystem;
import com.d2.serv.game.Interface.IJsScriptSystem;
import com.d2.serv.game.Interface.ITollGateSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemBaseSystem implements IItemBaseSystem
{
	/**
	 * Static so the static callbacks registered with the kernel can reach it; it is null until
	 * Initialize runs.
	 */
	static IKernel m_Kernel;

	/**
	 * The callbacks are static, so they reach instance methods through this reference.
	 */
	static ItemBaseSystem m_This;

	static IJsScriptSystem m_JsScriptSystem;
	static ITollGateSystem m_TollGateSystem;

	/**
	 * Each thread reuses one 4-slot argument array for script calls, so its slots are overwritten
	 * on every use.
	 */
	static ThreadLocal<Object[]> m_LocalParameters = new ThreadLocal<Object[]>();
	/**
	 * Kept apart from m_LocalParameters so batch and single-use calls never share an array.
	 */
	static ThreadLocal<Object[]> m_LocalParametersBatch = new ThreadLocal<Object[]>();

	/**
	 * Map<type,maxCount>
	 */
	static Map<Integer, Integer> m_UseItemMaxCountMap = new HashMap<Integer, Integer>();

	// 使用上限房的列枚举
	static final int collType = 0; // 物品类别
	/**
	 * Column 0 of a UseLimitCountRec row holds the type; column 1 holds the uses left, counted
	 * down by IsInUseCDTime.
	 */
	static final int collUseCount = 1; // 物品使用次数

	static IEnergySystem m_EnergySystem; // 体力模块
	
	/**
	 * 86400 seconds, used both for the daily reset and for the auto-delete expiry in OnItemSelect.
	 */
	final static int DATE_SECOND = 24 * 60 * 60;//一天86400秒

	/**
	 * OnItemSelect compares an item's config to this value to decide whether to add an
	 * AutoDelItemRecord row.
	 */
	static final String ItemConfigFilm = "i190245";


	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_This = this;
		// Modules are looked up by name and cast; CanBaseUseItem and OnItemSelect dereference them
		// later.
		m_JsScriptSystem = (IJsScriptSystem) m_Kernel.FindModule("JsScriptSystem");
		m_TollGateSystem = (ITollGateSystem) m_Kernel.FindModule("TollGateSystem");
		m_EnergySystem=(IEnergySystem)m_Kernel.FindModule("EnergySystem");
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel)
	{
		// Methods are bound by name on this class, so each string must match a public static
		// method below with the (FIXEDNESSID, FIXEDNESSID, VarList) signature.
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 2, this.getClass(), "OnPlayerLoadAfter");
		m_Kernel.AddCallBack("ToolItem", "OnSelect", 3, this.getClass(), "OnItemSelect");
		m_Kernel.AddCallBack("Item", "OnCreate", 3, this.getClass(), "OnItemCreate");
		m_Kernel.AddCustom(395, 3, this.getClass(), "OnCustomBatchUseItems");
		

		// A failed config load aborts thread initialization, which leaves m_UseItemMaxCountMap
		// partly filled.
		if (!LoadResource())
		{
			return false;
		}
		return true;
	}

	/**
	 * Only the row count is compared with the map. For example, with 3 configured types, a record
	 * of 3 rows keeps its rows and only has its counts reset. A record of 2 rows is cleared and
	 * rebuilt as 3 rows of (type, max).
	 */
	public static int OnPlayerLoadAfter(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args)
	{
		// 如果m_UesItemMaxCountMap大小为0，即使更新或添加数据，也不需要对使用上限表做任何修改
		if (m_UseItemMaxCountMap.size() == 0)
		{
			// No types were loaded, so the record is left untouched.
			return 1;
		}
		// 如果使用上限表，格数与m_UsItemMaxCountMap的一致，则只更新使用上限项
		int rows = m_Kernel.GetRecordRows(self, RecordIndex.UseLimitCountRec);
		if (m_UseItemMaxCountMap.size() == rows)
		{
			// 置新的使用上限
			m_This.AutoUpdateItemUseCount(self, m_Kernel);
			return 1;
			// 若什么都不满足，则重置此表，使每格最大与配置表吻合
		}
		else
		{
			// Rows are added in HashMap order; this works because lookups use FindRecordInt on the
			// type column, not row position.
			m_Kernel.ClearRecord(self, RecordIndex.UseLimitCountRec);
			for (Iterator it = m_UseItemMaxCountMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) it.next();
				VarList var = new VarList();
				var.AddInt(entry.getKey());
				var.AddInt(entry.getValue());
				m_Kernel.AddRecordRows(self, RecordIndex.UseLimitCountRec, -1, var);
			}
			// 置新的使用上限
			m_This.AutoUpdateItemUseCount(self, m_Kernel);
		}
		return 1;
	}

	/**
	 * 检测是否第一次登陆，是则重置使用上限
	 * 
	 * 注：因为零点只影响每日限制的使用次数，所以只更新UseCount项。且只在登陆前进行操作
	 * 
	 * @param self
	 * @param kernel
	 * @return
	 */
	private int AutoUpdateItemUseCount(final FIXEDNESSID self, final IKernel kernel)
	{
		// The limit is one day after the value LogicTool.GetTaday returns for the stored login
		// time. For example, if GetTaday yields 1000, the limit is 87400, and a world time of
		// 90000 refills every row to the cap for its type.
		int LastLoginTime = m_Kernel.QueryInt(self, PropertyIndex.NowLoginTime);
		int NowLoginTimeZero = LogicTool.GetTaday(LastLoginTime) + DATE_SECOND;
		int ServerTime = m_Kernel.GetGameWorldNow();

		if (ServerTime > NowLoginTimeZero)
		{
			int rows = m_Kernel.GetRecordRows(self, RecordIndex.UseLimitCountRec);
			for (int i = 0; i < rows; i++)
			{
				int type = m_Kernel.QueryRecordInt(self, RecordIndex.UseLimitCountRec, i, collType);
				m_Kernel.SetRecordInt(self, RecordIndex.UseLimitCountRec, i, collUseCount, m_UseItemMaxCountMap.get(type));
			}
		}
		return 1;
	}


	public boolean Destroy()
	{

		return false;
	}

	/**
	 * Every new item starts with a fold count of 1.
	 */
	public static int OnItemCreate(final FIXEDNESSID item, final FIXEDNESSID send, final VarList args)
	{
		int nowTime = m_Kernel.GetGameWorldNow();
		m_Kernel.SetInt(item, PropertyIndex.ItemFoldNum, 1);

		if (m_Kernel.IsClass(item, ClassIndex.CLASS_TIMELIMITITEM))
		{
			int CountTimeType = m_Kernel.QueryInt(item, PropertyIndex.ItemCountTimeType);
			int LimitTimeType = m_Kernel.QueryInt(item, PropertyIndex.ItemLimitTimeType);
			// Only items with both time-type properties equal to 1 get a creation timestamp;
			// IsItemInTimeLimit measures expiry from it.
			if (CountTimeType == 1 && LimitTimeType == 1)
			{
				m_Kernel.SetInt(item, PropertyIndex.CreateItemTime, nowTime);
			}
		}
		return 1;
	}

	/**
	 * 判断物品是否在时效内，不是时效物品返回true
	 * 
	 * @param item
	 * @return
	 */
	public boolean IsItemInTimeLimit(final FIXEDNESSID item)
	{
		if (!m_Kernel.IsClass(item, ClassIndex.CLASS_TIMELIMITITEM))
		{
			return true;
		}

		int nowTime = m_Kernel.GetGameWorldNow();
		int CountTimeType = m_Kernel.QueryInt(item, PropertyIndex.ItemCountTimeType);
		int LimitTimeType = m_Kernel.QueryInt(item, PropertyIndex.ItemLimitTimeType);
		// Items with any other combination of these types never expire here.
		if (CountTimeType == 1 && LimitTimeType == 1)
		{
			int CreateItemTime = m_Kernel.QueryInt(item, PropertyIndex.CreateItemTime);
			int LastEffectTime = m_Kernel.QueryInt(item, PropertyIndex.ItemLastEffectTime);// 单位分钟
			// The effect time is in minutes. For example, CreateItemTime 1000 and 30 minutes give
			// an expiry once the time passes 2800.
			if (nowTime - CreateItemTime > LastEffectTime * 60)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断物品是否在时效内，并判断物品是否可卖
	 * 
	 * @param item
	 * @return
	 */
	public boolean CanSell(final FIXEDNESSID item)
	{
		if (!IsItemInTimeLimit(item))
		{
			return false;
		}
		int value = m_Kernel.QueryInt(item, PropertyIndex.ItemCanTrade);
		// Bit 0 of ItemCanTrade allows selling; a value of 3 allows both selling and exchange.
		return (value & 1) > 0;
	}

	/**
	 * 判断物品是否在时效内，并判断物品是否可交易
	 * 
	 * @param item
	 * @return
	 */
	public boolean CanExchange(final FIXEDNESSID item)
	{
		if (!IsItemInTimeLimit(item))
		{
			return false;
		}
		int value = m_Kernel.QueryInt(item, PropertyIndex.ItemCanTrade);
		// Bit 1 of the same flags allows exchange, so a value of 1 permits selling but not
		// exchange.
		return (value & 0x02) > 0;
	}

	/**
	 * 判断物品的CD是否到了，并减掉使用限制次数。
	 * 
	 * @param player
	 *            使用者
	 * @param cdType
	 *            CD类型
	 * @param num
	 *            要扣除的次数
	 * @return
	 */
	public boolean IsInUseCDTime(final FIXEDNESSID player, final int cdType, int num)
	{
		// Type 0 has no limit, so the call passes without touching the record.
		if (cdType == 0)
		{
			return true;
		}

		// 如果找不到此种类物品的cd设置直接返回false，避免cd报异常无法使用
		if (!m_UseItemMaxCountMap.containsKey(cdType))
		{
			// A type missing from the loaded caps always fails.
			return false;
		}

		// 是否在CD使用时间表中有相应信息
		int row = m_Kernel.FindRecordInt(player, RecordIndex.UseLimitCountRec, collType, cdType);
		if (row == -1)
		{
			return false;
		}

		int currCount = m_Kernel.QueryRecordInt(player, RecordIndex.UseLimitCountRec, row, collUseCount);
		// The count must be positive and cover num. For example, with 5 left and num 3 it becomes
		// 2; with 2 left and num 3 it fails unchanged. A num of 0 passes while any use remains and
		// deducts nothing.
		if (currCount > 0 && currCount >= num)
		{
			// 使用CDTime剩余次数减去num
			m_Kernel.SetRecordInt(player, RecordIndex.UseLimitCountRec, row, collUseCount, currCount - num);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only if every check passes. On success num uses have already been deducted
	 * (num 0, a batch, only checks), except when ItemType2 is 1.
	 */
	boolean CanBaseUseItem(final FIXEDNESSID item, final FIXEDNESSID player, int num)
	{
		// 检测物品是否在时效内
		if (!IsItemInTimeLimit(item))
		{
			return false;
		}

		// 检测物品使用是否满足等级
		int ItemUseLevel = m_Kernel.QueryInt(item, PropertyIndex.ItemUseLevel);
		int PlayerLevel = m_Kernel.QueryInt(player, PropertyIndex.Level);
		if (PlayerLevel < ItemUseLevel)
		{
			return false;
		}

		// 关卡场景中不可用
		if (m_TollGateSystem.IsInTollGateScene(player))
		{
			return false;
		}

		// The item's game-world parent must be the player object itself.
		if (!m_Kernel.GetGameWorldParent(item).equals(player))
		{
			return false;
		}
		if (m_Kernel.IsClass(item, ClassIndex.CLASS_PHARMACYITEM))
		{
			int SP_INC = m_Kernel.QueryInt(item, PropertyIndex.ItemSP);
			if (SP_INC > 0)
			{
				// Pharmacy items that add SP are refused while the energy module reports no room,
				// and the player gets a feedback message.
				int canInc = m_EnergySystem.CanIncEnergy(player);
				if (canInc <= 0)
				{
					m_Kernel.SysInfo(player, 2, "FeedBack_Common_122", null);
					return false;
				}
			}
		}
		if (m_Kernel.IsClass(item, ClassIndex.CLASS_SUSTAINITEM))
		{
			// 查看使用结束时间
			int now = m_Kernel.GetGameWorldNow();
			// Sustain items stop working once the world time reaches ItemUseEndTime.
			if (now >= m_Kernel.QueryInt(item, PropertyIndex.ItemUseEndTime))
			{
				m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_OutTime", null, null);
				return false;
			}
		}
		// 检测物品使用是否符合CD要求
		if (m_Kernel.GetClassIndex(item) == ClassIndex.CLASS_SUSTAINITEM)
		{
			if (m_Kernel.QueryInt(item, PropertyIndex.ItemType2) == 1)
			{
				// 只检测CD，不扣次数

				if (!m_This.IsInUseCDTime(player, m_Kernel.QueryInt(item, PropertyIndex.UseCDTimeType), 0))
				{
					m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_CD", null, null);
					return false;
				}
			}
			else
			{
				if (!m_This.IsInUseCDTime(player, m_Kernel.QueryInt(item, PropertyIndex.UseCDTimeType), num))
				{
					m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_CD", null, null);
					return false;
				}
			}
		}
		else
		{
			if (!m_This.IsInUseCDTime(player, m_Kernel.QueryInt(item, PropertyIndex.UseCDTimeType), num))
			{
				m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_CD", null, null);
				return false;
			}
		}
		return true;
	}


	/**
	 * The args arrive as (view id, slot index, count). Item existence and box class are checked
	 * before any item property is read.
	 */
	boolean CanBatchUseItems(final FIXEDNESSID player, final VarList args)
	{
		// (ViewID, SrcItemIndex, Count, Type)
		int ViewID = args.IntValue(0);
		int index = args.IntValue(1);
		int Count = args.IntValue(2);

		if (Count <= 0)
		{
			return false;
		}
		FIXEDNESSID PackBox = m_Kernel.GetViewBox(player, ViewID);
		if (m_Kernel.Exists(PackBox) == false)
		{
			return false;
		}

		if (!m_Kernel.IsClass(PackBox, ClassIndex.CLASS_PACKBOX))
		{
			return false;
		}

		FIXEDNESSID item = m_Kernel.GetBoxItem(PackBox, index);
		if (m_Kernel.Exists(item) == false)
		{
			return false;
		}

		// 检测物品使用是否满足需求
		if (!CanBaseUseItem(item, player, 0))
		{
			return false;
		}

		int IsBatchUse = m_Kernel.QueryInt(item, PropertyIndex.ItemCanBatchUse);
		if (IsBatchUse != 1)
		{
			return false;
		}

		int MaxFoldNum = m_Kernel.QueryInt(item, PropertyIndex.ItemMaxFoldNum);
		if (MaxFoldNum <= 1)
		{
			return false;
		}
		// Count may exceed neither the stack cap nor the current stack. For example, a stack of 5
		// rejects a count of 6 even when the cap is 10.
		if (Count > MaxFoldNum)
		{
			return false;
		}

		int CurItemFold = m_Kernel.QueryInt(item, PropertyIndex.ItemFoldNum);
		if (Count > CurItemFold)
		{
			return false;
		}

		// 判断时候在时效内
		if (!IsItemInTimeLimit(item))
		{
			return false;
		}
		if (m_Kernel.IsClass(item, ClassIndex.CLASS_PHARMACYITEM))
		{
			int SP_INC = m_Kernel.QueryInt(item, PropertyIndex.ItemSP);
			if (SP_INC > 0)
			{
				int canInc = m_EnergySystem.CanIncEnergy(player);
				if (canInc <= 0)
				{
					m_Kernel.SysInfo(player, 2, "FeedBack_Common_122", null);
					return false;
				}
			}
		}
		// 持久性物品有使用截止
		if (m_Kernel.IsClass(item, ClassIndex.CLASS_SUSTAINITEM))
		{
			int useLastTime = m_Kernel.QueryInt(item, PropertyIndex.ItemUseLastTime);
			// An ItemUseLastTime of 0 means no deadline.
			if (useLastTime != 0)
			{
				// 查看使用结束时间
				int now = m_Kernel.GetGameWorldNow();
				if (now >= useLastTime)
				{
					m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_OutTime", null, null);
					return false;
				}
			}
		}
		// A batch deducts Count uses at once, so the whole batch must fit in the remaining daily
		// count. It runs last so that an earlier rejection does not consume uses.
		if (!m_This.IsInUseCDTime(player, m_Kernel.QueryInt(item, PropertyIndex.UseCDTimeType), Count))
		{

			m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_SustainItem_CD", null, null);
			return false;
		}
		return true;
	}


	/**
	 * Box and item are resolved again without checks, which relies on CanBatchUseItems having
	 * passed just before in OnCustomBatchUseItems.
	 */
	boolean BatchUseItems(final FIXEDNESSID player, final VarList args)
	{
		// (ViewID, SrcItemIndex, Count, Type)
		int ViewID = args.IntValue(0);
		int index = args.IntValue(1);
		int Count = args.IntValue(2);
		FIXEDNESSID PackBox = m_Kernel.GetViewBox(player, ViewID);
		FIXEDNESSID item = m_Kernel.GetBoxItem(PackBox, index);
		String javascript = m_Kernel.QueryString(item, PropertyIndex.ItemJavaScript);
		// Only script paths longer than 3 characters are run. This method does not change
		// ItemFoldNum itself.
		if (javascript.length() > 3)
		{
			Object[] obj = m_LocalParametersBatch.get();
			if (obj == null || obj.length == 0)
			{
				obj = new Object[4];
				m_LocalParametersBatch.set(obj);
			}
			obj[0] = m_JsScriptSystem;
			obj[1] = item;
			obj[2] = player;
			// Slot 3 carries the batch count to the script's OnBatchUse.
			obj[3] = Count;
			m_Kernel.JsRunFun(javascript, "OnBatchUse", obj);
		}

		return true;
	}


	public static int OnCustomBatchUseItems(final FIXEDNESSID player, final FIXEDNESSID send, final VarList args)
	{
		// Only messages with exactly 3 arguments are handled, and the return value is 1 whatever
		// the outcome.
		if (args.Size() != 3)
		{
			return 1;
		}
		if (!m_This.CanBatchUseItems(player, args))
		{
			return 1;
		}
		m_This.BatchUseItems(player, args);

		return 1;
	}

	public static int OnItemSelect(final FIXEDNESSID item, final FIXEDNESSID player, final VarList args)
	{
		// 检测物品使用是否满足需求
		if (!m_This.CanBaseUseItem(item, player, 1))
		{
			return 1;
		}
		// 记录食品使用日志
		if (m_Kernel.IsClass(item, ClassIndex.CLASS_FOODITEM))
		{
			int level = m_Kernel.QueryInt(player, PropertyIndex.Level);
			m_Kernel.SavePlayerLog(player, LogDefine.LOG_TYPE_USEITEM, m_Kernel.GetConfig(item), String
					.valueOf(level), "", "", "", "");
		}
		String javascript = m_Kernel.QueryString(item, PropertyIndex.ItemJavaScript);
		// The fold count is captured before the script runs, so a change after it counts as the
		// item having been used.
		int oldNum = m_Kernel.QueryInt(item, PropertyIndex.ItemFoldNum);
		String itemConfig = m_Kernel.GetConfig(item);

		if (javascript.length() > 3)
		{
			int parm = args.IntValue(0);
			// A parameter of 1 reaches the script as null in slot 3; any other value is passed
			// through.
			if (parm == 1)
			{
				Object[] obj = m_LocalParameters.get();
				if (obj == null || obj.length == 0)
				{
					obj = new Object[4];
					m_LocalParameters.set(obj);
				}
				obj[0] = m_JsScriptSystem;
				obj[1] = item;
				obj[2] = player;
				obj[3] = null;
				m_Kernel.JsRunFun(javascript, "OnUse", obj);

				if (oldNum != m_Kernel.QueryInt(item, PropertyIndex.ItemFoldNum))
				{
					if (itemConfig.equals(ItemConfigFilm))
					{
						VarList var = new VarList();
						var.AddString(itemConfig);
						// The expiry is now plus ItemConfigFilmCount days; with the default count
						// of 1, that is now + 86400.
						var.AddInt(m_Kernel.GetGameWorldNow() + ItemConfigFilmCount * DATE_SECOND);
						m_Kernel.AddRecordRows(player, RecordIndex.AutoDelItemRecord, -1, var);
					}
					m_This.RefreshRookieTask(player, itemConfig);
				}
			}
			else
			{
				Object[] obj = m_LocalParameters.get();
				if (obj == null || obj.length == 0)
				{
					obj = new Object[4];
					m_LocalParameters.set(obj);
				}
				obj[0] = m_JsScriptSystem;
				obj[1] = item;
				obj[2] = player;
				obj[3] = parm;
				m_Kernel.JsRunFun(javascript, "OnUse", obj);

				if (oldNum != m_Kernel.QueryInt(item, PropertyIndex.ItemFoldNum))
				{
					if (itemConfig.equals(ItemConfigFilm))
					{
						VarList var = new VarList();
						var.AddString(itemConfig);
						var.AddInt(m_Kernel.GetGameWorldNow() + ItemConfigFilmCount * DATE_SECOND);
						m_Kernel.AddRecordRows(player, RecordIndex.AutoDelItemRecord, -1, var);
					}
					m_This.RefreshRookieTask(player, itemConfig);
				}
			}
		}
		return 1;
	}

	/**
	 * Sends command 71 only while IsCompleteRookieTask is 0 and the config is one of the three
	 * listed.
	 */
	private void RefreshRookieTask(FIXEDNESSID player, String sConfig)
	{
		// 刷新新手引导任务
		if (m_Kernel.QueryInt(player, PropertyIndex.IsCompleteRookieTask) == 0
				&& (sConfig.equals("i160050") || sConfig.equals("i159104")||sConfig.equals("i159110")))
		{
			VarList msg = new VarList();
			msg.AddInt(8888);
			msg.AddString(sConfig);
			m_Kernel.Command(player, 71, msg);
		}
	}

	/**
	 * This stays 0 until LoadResource sets it; the default value there is 1.
	 */
	static int ItemConfigFilmCount = 0;

	boolean LoadResource()
	{
		String workpath = m_Kernel.GetWorkPath();
		// 读取物品使用CD设置
		String path = workpath + "/Resource/item/ItemCDTimeCfg.ini";
		Ini ItemCDTimeCfgIni = new Ini(path);
		if (!ItemCDTimeCfgIni.LoadIniFile())
		{
			m_Kernel.Trace(path + " load err!!");
			return false;
		}

		// Sections must be named "1" through N, where N is the section count. For example, 3
		// sections named "1", "2" and "4" fail at "3".
		int SecCount = ItemCDTimeCfgIni.GetSectionCount();
		for (int i = 0; i < SecCount; ++i)
		{

			int section = ItemCDTimeCfgIni.FindSection(String.valueOf(i + 1));
			if (section == -1)
			{
				m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : ItemCDTimeCfg.ini no fin section: " + i);
				return false;
			}
			// A missing MaxCount becomes 0, so that type always fails IsInUseCDTime; a non-numeric
			// value throws NumberFormatException.
			int MaxCount = Integer.valueOf(ItemCDTimeCfgIni.GetKeyValue(section, "MaxCount", "0"));
			if (MaxCount == -1)
			{
				m_Kernel.Trace("not find MaxCount in ItemCDTimeCfg.ini!");
				return false;
			}

			// Existing keys are overwritten, not cleared first, so a reload with fewer sections
			// keeps the old higher types.
			m_UseItemMaxCountMap.put(i + 1, MaxCount);
		}

		path = workpath + "/Resource/role/giftitemConfig.ini";
		Ini GiftItemConfigIni = new Ini(path);
		if (!GiftItemConfigIni.LoadIniFile())
		{
			m_Kernel.Trace(path + " load err!!");
			return false;
		}

		// The key is the same string as ItemConfigFilm; a non-numeric value throws
		// NumberFormatException.
		ItemConfigFilmCount = Integer.parseInt(GiftItemConfigIni.GetKeyValue("giftitemConfig", "i190245", "1"));

		return true;
	}

}
