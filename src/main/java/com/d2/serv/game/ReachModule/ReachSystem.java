/*
 * Runs a monthly sign-in and score exchange for players, keeping all per-player state in
 * properties and records reached through the kernel. ThreadInitialize registers static handlers
 * for client messages and kernel commands, then LoadResource reads three ini files into static
 * thresholds and a month-keyed item table. Opening the sign-in view calls ReplaceReachStatus,
 * which clears monthly and daily values and moves ReachStatus to 2 once play counters reach their
 * thresholds. OnCustomReach accepts only status 2, adds score and sets 3. Score is spent on normal
 * items locally, while for high items a request goes to the SERVER_MIXINFO domain and the item is
 * placed and score deducted in OnCommandReachChangeItemReturn. Initialize must run before
 * ThreadInitialize, since registration and loading use the stored kernel.
 */
package com.d2.serv.game.ReachModule;

import com.d2.serv.game.Interface.ILookSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IReachSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handlers are static, so they reach the private instance helpers through m_This; every field here
 * is static and shared by all players this module serves.
 */
public class ReachSystem implements IReachSystem {

    /**
     * Set in Initialize; every handler and LoadResource use this rather than any kernel argument
     * they receive.
     */
    public static IKernel m_Kernel = null;
    public static ReachSystem m_This = null;

    /**
     * Thresholds per play counter, keyed by the eight name constants below and filled from the
     * SighInScore section of SighInScore.ini. ReplaceReachStatus unboxes all eight values, so all
     * eight keys must be present; LoadResource puts each one, with 0 when a key is absent from the
     * file.
     */
    public static HashMap<String, Integer> m_SighInScoreMap = new HashMap<String, Integer>();
    /**
     * Month value from NormalGiftOdd.ini mapped to section index and item; GetConfigItemObj reads
     * only the bucket for GetMonth(now) + 1.
     */
    public static HashMap<Integer, HashMap<Integer, ReachChangeItem>> m_NormalItemOddMap = new HashMap<Integer, HashMap<Integer, ReachChangeItem>>();

    /**
     * Looked up by name in Initialize; used to check space for and place items.
     */
    public static IPackSystem m_PackSystem = null;
    public static ILookSystem m_LookSystem = null;

    /**
     * Score added by one successful claim in OnCustomReach, read from SighInCfg.ini.
     */
    public static int m_SighInScore = 0;
    /**
     * Cap on ReachRepute: OnCustomReachAddItemAffect stops forwarding once repute reaches it, e.g.
     * with 3 the values 0, 1 and 2 pass and 3 is refused.
     */
    public static int m_UpPopCount = 0;
    /**
     * Only passed to the player as the value in the cooldown message of
     * OnCustomReachChangeHighItem.
     */
    public static int m_ExchangeCD = 30;
    

    /**
     * Each name is both a key of m_SighInScoreMap and the key read from SighInScore.ini, so
     * changing a value changes which ini key is read.
     */
    public final static String m_SGateCount = "SGateCount";
    public final static String m_OutSearchCurrCount = "OutSearchCurrCount";
    public final static String m_EntryTollGateSceneTimes = "EntryTollGateSceneTimes";
    public final static String m_CompeteCurrCount = "CompeteCurrCount";
    public final static String m_CompletedDayTaskNum = "CompletedDayTaskNum";
    public final static String m_CompeteFightFriendCount = "CompeteFightFriendCount";
    public final static String m_FightFiendCount = "FightFiendCount";
    public final static String m_AtkTigerCount = "AtkTigerCount";
    /**
     * Seconds in one day, added to the day start in ReplaceReachStatus to get the next daily reset
     * time.
     */
    final static int DATE_SECOND = 86400;

    // 内部结构定义
    private class ReachChangeItem {

        /**
         * Section index in NormalGiftOdd.ini, which is also the id the client sends for a normal
         * exchange; stays 0 for items built by GetHighItemObj.
         */
        int m_Id;
        /**
         * Item config id, used to build PlaceItemInfo, read the item name and pick the equip
         * branch in AddGiftToPack.
         */
        String m_ConfigId;
        /**
         * Quantity placed; AddGiftToPack refuses any negative value.
         */
        int m_HoldNum;
        /**
         * Applied only when the config id belongs to the equip item class.
         */
        int m_IdentifyPropCount;
        int m_BindingStatus;
        /**
         * Score cost, deducted only after the item has been placed.
         */
        int m_UseCount;
    }

    @Override
    public boolean Initialize(IKernel kernel) {
        // Stored statically first, since ThreadInitialize and all handlers read m_Kernel and
        // m_This.
        m_Kernel = kernel;
        m_This = this;

        // 获取背包模块和查看模块
        m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");

        m_LookSystem = (ILookSystem) m_Kernel.FindModule("LookSystem");

        return true;
    }

    @Override
    public boolean ThreadInitialize(IKernel kernel) {
        // 注册指令
        m_Kernel.AddCommand("Player", 340,
                3, this.getClass(), "OnCommandReachAddReputeReturn");

        // Handlers are given as a class plus a method name string, so renaming a handler method
        // needs its string changed here too; 340 is bound to the repute result handler and 341 to
        // the high-item result handler.
        m_Kernel.AddCommand("Player", 341,
                3, this.getClass(), "OnCommandReachChangeItemReturn");

        // 注册消息
        m_Kernel.AddCustom(710,
                3, this.getClass(), "OnCustomReachShow");
        m_Kernel.AddCustom(714,
                3, this.getClass(), "OnCustomReputeShow");
        m_Kernel.AddCustom(711,
                3, this.getClass(), "OnCustomReach");
        m_Kernel.AddCustom(712,
                3, this.getClass(), "OnCustomReachChangeNormalItem");
        m_Kernel.AddCustom(713,
                3, this.getClass(), "OnCustomReachAddItemAffect");
        m_Kernel.AddCustom(715,
                3, this.getClass(), "OnCustomReachLogShow");
        // Messages 716, 717 and 718 all go to the same high-item handler, which tells the cases
        // apart only by its own arguments.
        m_Kernel.AddCustom(716,
                3, this.getClass(), "OnCustomReachChangeHighItem");
        m_Kernel.AddCustom(717,
                3, this.getClass(), "OnCustomReachChangeHighItem");
        m_Kernel.AddCustom(718,
                3, this.getClass(), "OnCustomReachChangeHighItem");
        //装入配置资源
        if (!LoadResource()) {
            // Any missing file or bad section in LoadResource makes thread initialization report
            // failure.
            return false;
        }
        return true;
    }

    // 月签到界面显示
    public static int OnCustomReachShow(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // 调用方法判断是否累积积分
        m_This.ReplaceReachStatus(self);

        // ReplaceReachStatus is private and this view is its only caller, so the monthly, daily
        // and status updates happen only when the player opens this view.
        VarList var = new VarList();
        var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
        m_Kernel.SendToDomain(DomainDefine.SERVER_MIXINFO, 191, var);
        return 1;
    }

    // 声望界面显示
    public static int OnCustomReputeShow(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // Sends only the player name; unlike OnCustomReachShow, no status update runs here.
        VarList var = new VarList();
        var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));

        m_Kernel.SendToDomain(DomainDefine.SERVER_MIXINFO, 193, var);
        return 1;
    }

    // 玩家点击日志显示
    public static int OnCustomReachLogShow(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // Column 0 holds a claim time in seconds, one row per claim appended by OnCustomReach.
        int rows = m_Kernel.GetRecordRows(self, RecordIndex.ReachTimeRec);
        VarList var = new VarList();
        // 如果有签到日期，显示日期
        if (rows != -1) {
            for (int i = 0; i < rows; i++) {
                int time = m_Kernel.QueryRecordInt(self, RecordIndex.ReachTimeRec, i, 0);
                // Multiplying by 1000L makes the product long, so times past 2,147,484 seconds do
                // not overflow int; getDate gives only the day of month in the JVM default time
                // zone, e.g. a claim on the 5th adds 5.
                Date day = new Date(time * 1000L);
                var.AddInt(day.getDate());
            }
        }
        // The client always gets this message, with no values when there are no rows or the record
        // returns -1.
        m_Kernel.Custom(self, 334, var);

        return 1;
    }

    // 替换本月可累积积分状态
    private int ReplaceReachStatus(final FIXEDNESSID self) {
        int now = m_Kernel.GetGameWorldNow();
        int Month = LogicTool.GetMonth(now);
        // 判断签到日期是否为本月，加入纪录中
        int LastLoginMonth = LogicTool.GetMonth(m_Kernel.QueryInt(self, PropertyIndex.NowLoginTime));
        // When the month of NowLoginTime differs from the current month, the claim record and
        // ReachScore are wiped, so unspent score is not carried into the new month.
        if (Month != LastLoginMonth) {

            m_Kernel.ClearRecord(self, RecordIndex.ReachTimeRec);
            m_Kernel.SetInt(self, PropertyIndex.ReachScore, 0);
        }
        // 判断声望值的时间
        if (m_Kernel.QueryInt(self, PropertyIndex.ReachTime) < now) {
            // ReachTime holds the next reset moment; once now passes it, repute returns to 0 and
            // the moment moves to GetTaday(now) plus 86400, e.g. day start T gives T + 86400, so
            // the reset fires at most once until then.
            m_Kernel.SetInt(self, PropertyIndex.ReachRepute, 0);
            int DayInitTime = LogicTool.GetTaday(now) + DATE_SECOND;
            m_Kernel.SetInt(self, PropertyIndex.ReachTime, DayInitTime);
        }
        // 如果当前状态为不可累积，判断是否可累加积分
        if (m_Kernel.QueryInt(self, PropertyIndex.ReachStatus) != 3) {
            // Status 3 and status 2 are left as they are; only other values are recomputed from
            // the counters.
            if (m_Kernel.QueryInt(self, PropertyIndex.ReachStatus) != 2) {
                // If all eight counters are zero or less the status becomes 0.
                int SGateCount = m_Kernel.QueryInt(self, PropertyIndex.SGateCount);
                int AtkTigerCount = m_Kernel.QueryInt(self, PropertyIndex.AtkTigerCount);
                int OutSearchCurrCount = m_Kernel.QueryInt(self, PropertyIndex.OutSearchCurrCount);
                int EntryTollGateSceneTimes = m_Kernel.QueryInt(self, PropertyIndex.EntryTollGateSceneTimes);
                int CompeteCurrCount = m_Kernel.QueryInt(self, PropertyIndex.CompeteCurrCount);
                int CompletedDayTaskNum = m_Kernel.QueryInt(self, PropertyIndex.CompletedDayTaskNum);
                int CompeteFightFriendCount = m_Kernel.QueryInt(self, PropertyIndex.CompeteFightFriendCount);
                int FightFiendCount = m_Kernel.QueryInt(self, PropertyIndex.FightFiendCount);
                // 判断本月相关玩法参数是否全部不大于0
                if (SGateCount <= 0 && AtkTigerCount <= 0 && OutSearchCurrCount <= 0 && EntryTollGateSceneTimes <= 0
                        && CompeteCurrCount <= 0 && CompletedDayTaskNum <= 0 && CompeteFightFriendCount <= 0
                        && FightFiendCount <= 0) {
                    // 本月状态为不可积分
                    m_Kernel.SetInt(self, PropertyIndex.ReachStatus, 0);
                } else {
                    // 判断当前是否可积分
                    if (m_SighInScoreMap.get(m_SGateCount) > SGateCount
                            && m_SighInScoreMap.get(m_AtkTigerCount) > AtkTigerCount
                            && m_SighInScoreMap.get(m_OutSearchCurrCount) > OutSearchCurrCount
                            && m_SighInScoreMap.get(m_EntryTollGateSceneTimes) > EntryTollGateSceneTimes
                            && m_SighInScoreMap.get(m_CompeteCurrCount) > CompeteCurrCount
                            && m_SighInScoreMap.get(m_CompletedDayTaskNum) > CompletedDayTaskNum
                            && m_SighInScoreMap.get(m_CompeteFightFriendCount) > CompeteFightFriendCount
                            && m_SighInScoreMap.get(m_FightFiendCount) > FightFiendCount) {
                        // Status 1 needs every counter below its threshold; status 2 follows when
                        // any one reaches it, e.g. threshold 5 and SGateCount 5 gives 5 > 5 false
                        // and so 2. A threshold of 0 gives status 2 as soon as any counter is
                        // positive.
                        m_Kernel.SetInt(self, PropertyIndex.ReachStatus, 1);

                    } else {
                        m_Kernel.SetInt(self, PropertyIndex.ReachStatus, 2);
                    }
                }
            }
        } else {
            return 1;
        }

        // Returns 1 on every path; the only caller ignores it.
        return 1;
    }

    // 点击月签到领取普通积分
    public static int OnCustomReach(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {

        // 判断本月积分领取是否可用
        if (m_Kernel.QueryInt(self, PropertyIndex.ReachStatus) != 2) {
            // Only status 2 allows a claim; a second click after success sees 3 and is refused.
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_SighInError", null, null);
            return 0;
        }
        // 领取月签到积分
        m_Kernel.SetInt(self, PropertyIndex.ReachScore, m_Kernel.QueryInt(self, PropertyIndex.ReachScore) + m_SighInScore);
        // Status 3 blocks further claims and is the status OnCustomReachAddItemAffect requires
        // before forwarding repute requests.
        m_Kernel.SetInt(self, PropertyIndex.ReachStatus, 3);

        // 月签到日期加入记录
        VarList var = new VarList();
        var.AddInt(m_Kernel.GetGameWorldNow());

        // The claim time becomes a new row that OnCustomReachLogShow later turns into a day of
        // month.
        m_Kernel.AddRecordRows(self, RecordIndex.ReachTimeRec, -1, var);

        VarList msg = new VarList();
        msg.AddInt(m_SighInScore);
        m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_AddIntegral", msg, null);

        // Only key1 carries data, the score just granted.
        String key1 = String.valueOf(m_SighInScore);
        String key2 = "";
        String key3 = "";
        String key4 = "";
        StringBuilder note = new StringBuilder(4);
        note.append("Reach Add Score"); // 记录

        m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_REACH, "true",
                key1, key2, key3, key4, note.toString());
        return 1;
    }

    // 点击普通物品兑换
    public static int OnCustomReachChangeNormalItem(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // Exactly one argument, the section index of a normal item, is accepted; anything else
        // shows the same error as a null value.
        if (args.Size() == 1) {
            if (args.GetValue(0) == null) {
                m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_CountMark_Error", null, null);
                return 0;
            }
            // The lookup uses only the current month's bucket, so an index from another month
            // finds nothing and shows the exchange error.
            ReachChangeItem ReachChangeItemObj = m_This.GetConfigItemObj(
                    Integer.parseInt(String.valueOf(args.GetValue(0))));//获取配置表
            if (ReachChangeItemObj == null) {
                m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeError", null, null);
                return 0;
            }

            // A cost equal to the score is allowed, e.g. score 100 and cost 100 leaves 0.
            if (m_Kernel.QueryInt(self, PropertyIndex.ReachScore) < ReachChangeItemObj.m_UseCount) {
                // 积分不足
                m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_IntegralNotEnough", null,
                        null);
                return 0;
            }

            // 添加物品
            if (m_This.AddGiftToPack(self, ReachChangeItemObj) != 1) {

                // AddGiftToPack also returns 0 for a negative quantity, which shows this same
                // full-pack message.
                m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_NatMatch_Sysinfo_101", null,
                        null);
                return 0;
            }

            // 兑换物品
            int LeftScore = m_Kernel.QueryInt(self, PropertyIndex.ReachScore) - ReachChangeItemObj.m_UseCount;
            // Score is read again and deducted only after the item is placed, so a failed
            // placement leaves the score unchanged.
            m_Kernel.SetInt(self, PropertyIndex.ReachScore, LeftScore);

            return 1;

        } else {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_CountMark_Error", null, null);
            return 0;
        }

    }

    // 高价物品兑换
    public static int OnCustomReachChangeHighItem(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // Arguments: 0 an id forwarded to the domain, 1 quantity, 2 a case value choosing the
        // cooldown, 3 item config id.
        if (args.Size() != 4) {
            return 0;
        }

        int cInfo = Integer.parseInt(String.valueOf(args.GetValue(2)));
        // 判断点击时间是否可兑换
        int now = m_Kernel.GetGameWorldNow();
        // Case 0 checks ReachChangeItemCD1 and 1 checks CD2; other values skip the cooldown. A
        // request is refused while stored time + 30 >= now, e.g. stored 1000 blocks until now
        // reaches 1031.
        switch (cInfo) {
            case 0:
                if (m_Kernel.QueryInt(self, PropertyIndex.ReachChangeItemCD1) + 30 >= now) {
                    // CD时间未到，不可兑换
                    // 二次弹框
                    VarList var = new VarList();
                    var.AddInt(m_ExchangeCD);
                    m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeCD", var, null);
                    return 0;
                }
                break;
            case 1:
                if (m_Kernel.QueryInt(self, PropertyIndex.ReachChangeItemCD2) + 30 >= now) {
                    // CD时间未到，不可兑换
                    // 二次弹框
                    VarList var = new VarList();
                    var.AddInt(m_ExchangeCD);
                    m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeCD", var, null);
                    return 0;
                }
                break;
            default:
                break;
        }

        // 添加物品等
        // 判断包里是否有空余位置，如果有则添加
        PlaceItemInfo placeItemInfo = new PlaceItemInfo(String.valueOf(args.GetValue(3)),
                Integer.parseInt(String.valueOf(args.GetValue(1))));

        // Only space is checked here; nothing is placed and no score is deducted in this handler.
        ArrayList<PlaceItemInfo> placeItemList = new ArrayList<PlaceItemInfo>();
        placeItemList.add(placeItemInfo);

        if (!m_PackSystem.CheckItemListPlacePack(self, placeItemList)) {

            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_NatMatch_Sysinfo_101", null,
                    null);
            return 0;
        }

        // 通知LOGIC兑换
        VarList var = new VarList();
        var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));
        var.AddInt(Integer.parseInt(String.valueOf(args.GetValue(0))));
        var.AddString(String.valueOf(args.GetValue(2)));
        var.AddInt(m_Kernel.QueryInt(self, PropertyIndex.ReachScore));

        m_Kernel.SendToDomain(DomainDefine.SERVER_MIXINFO, 194, var);
        return 1;

    }

    // logic判断月签到积分后返回
    public static int OnCommandReachChangeItemReturn(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // Argument layout: 0 config id, 1 quantity, 2 binding status, 3 identify count, 4 cost, 5
        // announce value, 6 case value, 7 a value passed on to the client; GetHighItemObj reads
        // the first five.
        ReachChangeItem ReachChangeItemObj = m_This.GetHighItemObj(args);

        if (m_This.AddGiftToPack(self, ReachChangeItemObj) != 1) {

            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_NatMatch_Sysinfo_101", null,
                    null);
            return 0;
        }

        // 兑换物品
        int UseCount = Integer.parseInt(String.valueOf(args.GetValue(4)));
        // The cost comes from index 4 of this command, not from config, and is taken only after
        // placement succeeded.
        UseCount = m_Kernel.QueryInt(self, PropertyIndex.ReachScore) - UseCount;
        m_Kernel.SetInt(self, PropertyIndex.ReachScore, UseCount);
        // 广播信息
        int maxCount = Integer.parseInt(String.valueOf(args.GetValue(5)));

        // The name is read once for both the popup and the world announcement.
        String name = m_Kernel.QueryConfigString(ReachChangeItemObj.m_ConfigId, PropertyIndex.ItemName);

        // 弹框显示
        int clientInfo = Integer.parseInt(String.valueOf(args.GetValue(6)));
        // Case 2 skips the popup, the client update and both cooldown stamps; 0 and 1 stamp CD1 or
        // CD2 with the current time, which OnCustomReachChangeHighItem then checks for 30 seconds.
        if (clientInfo != 2) {
            VarList var = new VarList();
            var.AddInt(ReachChangeItemObj.m_UseCount);
            var.AddInt(ReachChangeItemObj.m_HoldNum);
            var.AddString(name);
            m_LookSystem.ShowItems(self, 129, ReachChangeItemObj.m_ConfigId + "", "", "", var, true);

            // 更新时间记录
            VarList varList = new VarList();
            varList.AddInt(clientInfo);
            varList.AddInt(Integer.parseInt(String.valueOf(args.GetValue(7))));
            m_Kernel.Custom(self, 335, varList);
            if (clientInfo == 0) {
                m_Kernel.SetInt(self, PropertyIndex.ReachChangeItemCD1, m_Kernel.GetGameWorldNow());
            } else if (clientInfo == 1) {
                m_Kernel.SetInt(self, PropertyIndex.ReachChangeItemCD2, m_Kernel.GetGameWorldNow());
            }

        }
        if (maxCount != 0) {
            VarList varList = new VarList();
            // A nonzero index 5 triggers a world announcement with the value divided by 60 in
            // integer division, e.g. 150 gives 2.
            varList.AddInt(maxCount / 60);
            varList.AddString(name);

            m_Kernel.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce4", varList);
        }
        return 1;
    }

    // 获取高价物品对象（相对装载普通物品）
    private ReachChangeItem GetHighItemObj(final VarList args) {
        // Builds a one-off item from command arguments instead of the config table; each field
        // goes through String.valueOf and Integer.parseInt, so a non-numeric value throws
        // NumberFormatException.
        ReachChangeItem HighItemObj = new ReachChangeItem();
        HighItemObj.m_ConfigId = String.valueOf(args.GetValue(0));
        HighItemObj.m_HoldNum = Integer.parseInt(String.valueOf(args.GetValue(1)));
        HighItemObj.m_BindingStatus = Integer.parseInt(String.valueOf(args.GetValue(2)));
        HighItemObj.m_IdentifyPropCount = Integer.parseInt(String.valueOf(args.GetValue(3)));
        HighItemObj.m_UseCount = Integer.parseInt(String.valueOf(args.GetValue(4)));
        return HighItemObj;
    }

    // 声望范围数值改变之后调用此方法之后出弹框
    public static int OnCustomReachAddItemAffect(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // The single argument is forwarded to the domain without being read here.
        if (args.Size() != 1) {
            return 0;
        }

        // Daily cap: ReachRepute is reset in ReplaceReachStatus and raised by one in
        // OnCommandReachAddReputeReturn.
        if (m_Kernel.QueryInt(self, PropertyIndex.ReachRepute) >= m_UpPopCount) {
            return 0;
        }
        // 判断玩家本月状态是否为可累积
        if (m_Kernel.QueryInt(self, PropertyIndex.ReachStatus) != 3) {
            // Only players who have claimed this month, status 3, may raise repute.
            return 0;
        }

        // logic
        VarList var = new VarList();
        var.AddString(m_Kernel.QueryString(self, PropertyIndex.Name));

        var.AddString(String.valueOf(args.GetValue(0)));
        m_Kernel.SendToDomain(DomainDefine.SERVER_MIXINFO, 192, var);

        return 1;
    }

    // logic发送是否增加月声望成功后，该方法接受并增加
    public static int OnCommandReachAddReputeReturn(final FIXEDNESSID self, final FIXEDNESSID send, final VarList args) {
        // A first argument of 1 means success; repute rises by exactly one, and arguments 1 and 2
        // are shown as strings in the message.
        if (Integer.parseInt(args.GetValue(0).toString()) == 1) {
            int count = m_Kernel.QueryInt(self, PropertyIndex.ReachRepute);
            count += 1;
            m_Kernel.SetInt(self, PropertyIndex.ReachRepute, count);
            VarList var = new VarList();
            var.AddString(String.valueOf(args.GetValue(1)));
            var.AddString(String.valueOf(args.GetValue(2)));
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_AddIntegralSucess", var, null);
        } else {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_AddIntegralError", null, null);
        }
        return 1;
    }

    // 获取配置文件对象
    private ReachChangeItem GetConfigItemObj(final int id) {
        // Scans the month's entries for a key equal to id; the Integer key unboxes, so the compare
        // is by value. Returns null when the month bucket or the id is absent.
        ReachChangeItem NormalItemObj = null;
        int now = m_Kernel.GetGameWorldNow();// 以秒表示
        int Month = LogicTool.GetMonth(now);
        // Config Month values are matched against GetMonth(now) + 1.
        Month = Month + 1;
        if (m_NormalItemOddMap.containsKey(Month)) {
            Map<Integer, ReachChangeItem> NormalItemMap = m_NormalItemOddMap.get(Month);
            for (Iterator<Map.Entry<Integer, ReachChangeItem>> it = NormalItemMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, ReachChangeItem> entry;
                entry = it.next();
                if (entry.getKey() == id) {
                    NormalItemObj = entry.getValue();
                    break;
                }
            }
        }
        return NormalItemObj;
    }

    // 加物品
    private int AddGiftToPack(final FIXEDNESSID self, ReachChangeItem m_ReachChangeItem) {
        // A negative quantity is refused before any pack check; zero passes.
        if (m_ReachChangeItem.m_HoldNum < 0) {
            return 0;
        }
        // 判断包里是否有空余位置，如果有则添加
        PlaceItemInfo placeItemInfo = new PlaceItemInfo(m_ReachChangeItem.m_ConfigId, m_ReachChangeItem.m_HoldNum);

        // Binding status is always set; the identify count and the EquipCanIdentify flag only for
        // equip-class configs.
        placeItemInfo.SetIntProp(PropertyIndex.ItemBindingStatus, m_ReachChangeItem.m_BindingStatus);
        if (m_Kernel.GetConfigClassIndex(m_ReachChangeItem.m_ConfigId) == ClassIndex.CLASS_EQUIPITEM) {
            placeItemInfo.SetIntProp(PropertyIndex.EquipIdentifyPropCount, m_ReachChangeItem.m_IdentifyPropCount);
            placeItemInfo.SetIntProp(PropertyIndex.EquipCanIdentify, 1);
        }
        ArrayList<PlaceItemInfo> placeItemList = new ArrayList<PlaceItemInfo>();
        placeItemList.add(placeItemInfo);
        // Placement runs only when the space check for the whole list succeeded.
        if (!m_PackSystem.CheckItemListPlacePack(self, placeItemList)) {
            return 0;
        }
        m_PackSystem.PlacePackItemList(self, placeItemList);

        String itemName = m_Kernel.QueryConfigString(m_ReachChangeItem.m_ConfigId, PropertyIndex.ItemName);
        // log
        String key1 = m_ReachChangeItem.m_ConfigId;
        String key2 = m_ReachChangeItem.m_HoldNum + "";
        String key3 = m_ReachChangeItem.m_UseCount + "";
        String key4 = "";
        StringBuilder note = new StringBuilder(4);
        note.append("Reach change Item And Equip"); // 记录

        m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_REACH_CHANGE_ITEM, "true",
                key1, key2, key3, key4, note.toString());

        // 领取物品成功弹框显示
        VarList svar = new VarList();
        svar.AddString(String.valueOf(m_ReachChangeItem.m_HoldNum));
        svar.AddString(itemName);
        // The success popup comes from here for both normal and high exchanges.
        m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeSucessNormal", svar, null);
        return 1;
    }

    @Override
    public boolean Destroy() {
        return false;
    }

    // 加载资源
    boolean LoadResource() {
        // 资源文件夹
        String workpath = m_Kernel.GetWorkPath();
        // MonthSighIn
        // 读取月签到配置文件 SighInScore.ini
        String path = workpath + "/Resource/active/SighInScore.ini";

        // Three files under Resource/active in the work path are read in order; the first that
        // fails to load stops the rest and returns false.
        Ini SighInScoreIni = new Ini(path);
        // 装载配置
        if (!SighInScoreIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return false;
        }
        // Each key defaults to "0" when absent; a non-numeric value makes Integer.parseInt throw
        // instead of returning false.
        m_SighInScoreMap.put(m_SGateCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_SGateCount, "0")));

        m_SighInScoreMap.put(m_OutSearchCurrCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_OutSearchCurrCount,
                "0")));
        m_SighInScoreMap.put(m_EntryTollGateSceneTimes, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_EntryTollGateSceneTimes,
                "0")));
        m_SighInScoreMap.put(m_CompeteCurrCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_CompeteCurrCount,
                "0")));
        m_SighInScoreMap.put(m_CompletedDayTaskNum, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_CompletedDayTaskNum,
                "0")));
        m_SighInScoreMap.put(m_CompeteFightFriendCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_CompeteFightFriendCount,
                "0")));
        m_SighInScoreMap.put(m_FightFiendCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_FightFiendCount,
                "0")));
        m_SighInScoreMap.put(m_AtkTigerCount, Integer.parseInt(SighInScoreIni.GetKeyValue("SighInScore", m_AtkTigerCount,
                "0")));

        // 读取月签到配置文件 NormalGiftOdd.ini
        path = workpath + "/Resource/active/NormalGiftOdd.ini";

        Ini NormalGiftOddIni = new Ini(path);
        // 装载配置
        if (!NormalGiftOddIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return false;
        }

        // Sections must be named 0 to SecCount - 1 with none missing; a gap stops loading with
        // false. The section index becomes the item id, unique across all months.
        int SecCount = NormalGiftOddIni.GetSectionCount();
        for (int i = 0; i < SecCount; ++i) {
            int section = NormalGiftOddIni.FindSection(String.valueOf(i));
            if (section == -1) {
                m_Kernel.Trace("com.d2.serv.game.ReachModule.ReachSystem.LoadResource : NormalGiftOdd.ini no fin section: "
                        + i);
                return false;
            }

            ReachChangeItem m_ReachChangeItem = new ReachChangeItem();
            // ConfigID defaults to "0" when the key is absent.
            String ConfigID = String.valueOf(NormalGiftOddIni.GetKeyValue(section, "ConfigID", "0"));
            if (ConfigID.length() < 0) {
                m_Kernel.Trace("not find SighInCount in SighInScore.ini!");
                return false;
            }
            // A value of -1 in any numeric key aborts the load; absent keys read as 0, so an
            // absent Month puts the item under month 0.
            int num = Integer.valueOf(NormalGiftOddIni.GetKeyValue(section, "num", "0"));
            if (num == -1) {
                m_Kernel.Trace("not find num in SighInScore.ini!");
                return false;
            }
            int IdentifyPropCount = Integer.valueOf(NormalGiftOddIni.GetKeyValue(section, "IdentifyPropCount", "0"));
            if (IdentifyPropCount == -1) {
                m_Kernel.Trace("not find IdentifyPropCount in SighInScore.ini!");
                return false;
            }
            int BindingStatus = Integer.valueOf(NormalGiftOddIni.GetKeyValue(section, "BindingStatus", "0"));
            if (BindingStatus == -1) {
                m_Kernel.Trace("not find BindingStatus in SighInScore.ini!");
                return false;
            }
            int count = Integer.valueOf(NormalGiftOddIni.GetKeyValue(section, "count", "0"));
            if (count == -1) {
                m_Kernel.Trace("not find count in SighInScore.ini!");
                return false;
            }
            int Month = Integer.valueOf(NormalGiftOddIni.GetKeyValue(section, "Month", "0"));
            if (Month == -1) {
                m_Kernel.Trace("not find Month in SighInScore.ini!");
                return false;
            }
            m_ReachChangeItem.m_Id = i;
            m_ReachChangeItem.m_ConfigId = ConfigID;
            m_ReachChangeItem.m_BindingStatus = BindingStatus;
            m_ReachChangeItem.m_HoldNum = num;

            m_ReachChangeItem.m_IdentifyPropCount = IdentifyPropCount;
            m_ReachChangeItem.m_UseCount = count;

            // Items are grouped by Month and keyed by section index inside it; an existing month
            // bucket is reused so earlier items stay.
            HashMap<Integer, ReachChangeItem> m_ReachChangeItemMap = new HashMap<>();
            if (m_NormalItemOddMap.containsKey(Month)) {
                m_ReachChangeItemMap = m_NormalItemOddMap.get(Month);
                m_ReachChangeItemMap.put(i, m_ReachChangeItem);
                m_NormalItemOddMap.put(Month, m_ReachChangeItemMap);
            } else {
                m_ReachChangeItemMap.put(i, m_ReachChangeItem);
                m_NormalItemOddMap.put(Month, m_ReachChangeItemMap);
            }
        }
        path = workpath + "/Resource/active/SighInCfg.ini";

        Ini SighInCfgIni = new Ini(path);
        // 装载配置
        if (!SighInCfgIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return false;
        }
        // Absent keys give 0, so with no SighInScore a claim adds nothing and with no UpPopCount
        // every repute request is refused, since 0 >= 0.
        m_SighInScore = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "SighInScore", "0"));

        m_UpPopCount = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "UpPopCount", "0"));

        return true;
    }
}
