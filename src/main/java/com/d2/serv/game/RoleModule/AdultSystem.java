/*
 * Tracks each player's play time and login-based rewards. On each login it sets a non-adult
 * player's income multiplier from their accumulated online time, runs the daily and monthly
 * resets, and advances the login counters that unlock gift rows. On logout it banks the session
 * length. Gift definitions and time limits load once from ini files into static fields shared by
 * every player, while each player's progress lives in kernel properties and two records whose flag
 * column moves from 1 (locked) to 2 (claimable) to 0 (claimed). Three client requests each claim a
 * gift by checking that flag, placing the item in the pack, then writing the flag back. The
 * day-change checks compare now against the previous login time, so the load handler runs them
 * before it stores the new NowLoginTime.
 */
package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.IAdultSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * State is held in static fields because the kernel callbacks below are static methods; they reach
 * instance methods through m_This, which Initialize sets.
 */
public class AdultSystem implements IAdultSystem {

    /**
     * One gift definition read from a config section: the item config ID, the count, the binding
     * flag, and the login-day count that keys it in the maps.
     */
    private class GiftModel {
        // 连续登陆达到指定天数后获取奖励
        int    LastDay;
        String ConfigID;
        int    num;
        int    BindingStatus;// 是否绑定
    }

    /**
     * Set by Initialize and used by every method, so Initialize must run before ThreadInitialize
     * and before any callback fires.
     */
    static IKernel    m_Kernel;
    /**
     * Online seconds below this give a non-adult full income; together with m_TireTime it splits
     * online time into the multipliers 1.0, 0.5 and 0. LoadResource overwrites all three limits
     * from Adult.ini, using the same values as defaults.
     */
    static int        m_SubhealthyTime           = 3 * 60 * 60;
    static int        m_TireTime                 = 6 * 60 * 60;
    /**
     * Banked offline seconds beyond which a non-adult's stored online time is reset at login.
     */
    static int        m_ClearTime                = 12 * 60 * 60;
    static AdultSystem m_This                    = null;
    static final int   SECONDS_PER_DAY           = 86400;
    static IPackSystem m_PackSystem;
    static int        m_IsEveryGetOn             = 1;                                // 是否天天领取
    static int        m_Begintime                = 0;                                // 新手登录活动开始时间，格式是秒
    static int        m_Endtime                  = 0;                                // 新手登录活动结束时间，格式是秒
    static int        m_GetTimeBegin             = 0;                                // 奖励领取每天开始时间
    static int        m_GetTimeEnd               = 0;                                // 奖励领取每天结束时间
    /**
     * Version stamp read from the NewGiftID key; a player whose NewGiftDate property differs has
     * the newcomer record rebuilt.
     */
    static int        m_NewGiftDate              = 0;
    final static int  m_GiftEnd                  = 0;                                // 最后一天状态标志
    final static int  m_Gifting                  = 1;                                // 中间登录期间
    final static int  m_UseGift                  = 2;                                // 领取奖励标志位
    /**
     * Used as the column index of the day count in both reward records; FindRecordInt searches
     * this column.
     */
    final static int  m_ColsCount                = 0;                                // 领取奖励次数
    /**
     * Column index of the claim flag: rows start at 1 (locked), the update methods raise them to 2
     * (claimable), and a claim sets them to 0.
     */
    final static int  m_ColsFlag                 = 1;                                // 领取标志
    /**
     * Filled from section "0" of SustainCfg.ini; DrawRewardOverDay hands out element 0.
     */
    static List<GiftModel>        m_OverDayGiftList        = new ArrayList<GiftModel>();       // 跨天礼包
    /**
     * Keyed by the required login days and filled from the SustainCfg.ini sections after "0"; a
     * later section with the same LastDay replaces the earlier one.
     */
    static Map<Integer, GiftModel> m_JoinDayCollateGift     = new HashMap<Integer, GiftModel>();// 新手登录礼包列表
    /**
     * Keyed by the required login days and filled from NewHandGift.ini; it drives the rows of
     * AddLoginRewardRec.
     */
    static Map<Integer, GiftModel> m_AddDayCollateGift      = new HashMap<Integer, GiftModel>();// 登录表
    final static int  DATE_SECOND                = 86400;                            // 一天的秒数

    public AdultSystem() {
    }

    @Override
    public boolean Initialize(IKernel kernel) {
        m_Kernel = kernel;
        m_This = this;
        // The pack module is looked up by name, and AddGiftToPack calls it without a null check.
        m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");

        return true;
    }

    @Override
    public boolean ThreadInitialize(IKernel kernel) {
        // Callbacks are registered by class and method-name string, so these strings must keep
        // matching the public static methods below.
        m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(),
                "OnPlayerLoadAfter");
        m_Kernel.AddCallBack("Player", "OnOffLine", 3, this.getClass(),
                "OnOffLine");

        // 注册领取礼包事件接口
        m_Kernel.AddCustom(682, 3, this.getClass(), "DrawRewardOverDay");// 注册连续登录礼包领取
        m_Kernel.AddCustom(683, 3, this.getClass(), "DrawRewardJoinLogin");// 新手登录礼包
        m_Kernel.AddCustom(685, 3, this.getClass(), "DrawRewardAddLogin");// 登录表领取事件

        LoadResource();
        return true;
    }

    @Override
    public boolean Destroy() {
        return false;
    }

    /**
     * Runs after a player is loaded. The reward and reset steps run first because they compare the
     * previous login time, still held in NowLoginTime, against now; that property is overwritten
     * near the end.
     */
    public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send,
            VarList args) {
        m_This.DrawRewardMain(self);

        m_This.OverDayDateInit(self);

        int now = m_Kernel.GetGameWorldNow();

        // 在线时长登录
        if (m_Kernel.GetAdult(self) == 0) {
            // A non-negative kernel value is used directly as the online time; a negative value
            // switches to the stored AdultOnLineTime, adjusted for time spent offline.
            int adultTime = m_Kernel.GetAdultTime(self);

            int type = 0;
            int leftTime = 0;
            if (adultTime >= 0) {
                // There are three bands: below m_SubhealthyTime gives full income (type 0), below
                // m_TireTime gives half (type 1), and beyond that gives none (type 2). leftTime is
                // the number of seconds until the next band.
                if (adultTime < m_SubhealthyTime) {

                    m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 1.0f);
                    type = 0;
                    leftTime = m_SubhealthyTime - adultTime;
                } else if (adultTime >= m_SubhealthyTime
                        && adultTime < m_TireTime) {

                    m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 0.5f);
                    type = 1;
                    leftTime = m_TireTime - adultTime;
                } else {
                    m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 0f);
                    type = 2;
                    // In the last band, leftTime is how far past m_TireTime the player is rather
                    // than a countdown.
                    leftTime = adultTime - m_TireTime;
                }
            } else if (adultTime < 0) {
                // Seconds since the last logout are added to the banked offline total; for
                // example, 18000 seconds banked plus 7200 seconds away gives 25200, which is under
                // the 43200 default, so there is no reset.
                int addtime = now
                        - m_Kernel.QueryInt(self,
                                PropertyIndex.LastLeaveTime);
                int leveltime = m_Kernel.QueryInt(self,
                        PropertyIndex.AdultLeaveTime);
                leveltime += addtime;
                if (leveltime > m_ClearTime) {

                    // Reset path: online time is zeroed and full income restored; type stays 0 and
                    // leftTime is the whole first band.
                    m_Kernel.SetInt(self, PropertyIndex.AdultOnLineTime, 0);
                    m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 1.0f);
                    leveltime = 0;
                    leftTime = m_SubhealthyTime;
                } else {
                    // Example: 14400 banked online seconds fall in the middle band, giving a
                    // multiplier of 0.5, type 1 and a leftTime of 21600 - 14400 = 7200.
                    int onlinetime = m_Kernel.QueryInt(self,
                            PropertyIndex.AdultOnLineTime);
                    if (onlinetime < m_SubhealthyTime) {
                        m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul,
                                1.0f);
                        type = 0;
                        leftTime = m_SubhealthyTime - onlinetime;
                    } else if (onlinetime >= m_SubhealthyTime
                            && onlinetime < m_TireTime) {

                        m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul,
                                0.5f);
                        type = 1;
                        leftTime = m_TireTime - onlinetime;
                    } else {
                        m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul,
                                0f);
                        type = 2;
                        leftTime = onlinetime - m_TireTime;
                    }
                }

                // The banked offline total is stored, or 0 after a reset, so it keeps growing
                // across short logouts until it passes m_ClearTime.
                m_Kernel.SetInt(self, PropertyIndex.AdultLeaveTime, leveltime);
            }
            VarList vars = new VarList();
            vars.AddInt(type);
            vars.AddInt(leftTime);
            // The client receives the band type and seconds as custom message 120.
            m_Kernel.Custom(self, 120, vars);

        } else {

            // For adults, both counters are zeroed and income is full.
            m_Kernel.SetInt(self, PropertyIndex.AdultOnLineTime, 0);
            m_Kernel.SetInt(self, PropertyIndex.AdultLeaveTime, 0);
            m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 1.0f);
        }

        // The offline-day count is updated only when an earlier logout was recorded and the stored
        // count is not negative.
        int lastLeaveTime = m_Kernel.QueryInt(self,
                PropertyIndex.LastLeaveTime);
        int addtime = now - lastLeaveTime;
        int lastDiff = m_Kernel.QueryInt(self,
                PropertyIndex.OfflineDaysNum);

        if(lastLeaveTime != 0 && lastDiff >= 0){
            // The count changes only when the stored whole days are fewer than the time away; for
            // example, a stored 0 and 266400 seconds away give 266400 / 86400 = 3 days, with the
            // remainder dropped by integer division.
            if( lastDiff  * DATE_SECOND < addtime ){
                int days = addtime / DATE_SECOND;    // 离线天数
                m_Kernel.SetInt(self, PropertyIndex.OfflineDaysNum, days);
            }
        }

        // 记录当前登录时间
        m_Kernel.SetInt(self, PropertyIndex.NowLoginTime, now);
        // The NowLoginTime written above is what OnOffLine and QueryAdultIncomeMul subtract from
        // now, and what the next login's day checks compare against; LastGiftTime marks the
        // session start for the GiftTime increment made in OnOffLine.
        m_Kernel.SetInt(self, PropertyIndex.LastGiftTime, now);

        // 发送累计在线时长给客户端
        int allonlinetime = m_Kernel.QueryInt(self,
                PropertyIndex.AllOnLineTime);

        VarList var = new VarList();
        var.AddInt(allonlinetime);
        // The total online seconds go to the client as custom message 121.
        m_Kernel.Custom(self, 121, var);

            // GiftTime is overwritten with the total online time once that total exceeds 7200
            // seconds.
            if (allonlinetime > 7200) {
                m_Kernel.SetInt(self, PropertyIndex.GiftTime, allonlinetime);
            }
            return 1;
    }

    /**
     * Runs the per-login reward updates in a fixed order, all before OnPlayerLoadAfter replaces
     * NowLoginTime.
     */
    private void DrawRewardMain(FIXEDNESSID self) {

        // The activity-window check below is strict at both ends, while DrawRewardJoinLogin also
        // accepts now equal to either bound.
        int now = m_Kernel.GetGameWorldNow();

        // 判断是否在活动时间内
        if (now > m_Begintime && now < m_Endtime) {
            // 判断新手登录礼包列表是否需要更新
            LoadPlayerRewardInfo(self);

            // 判断用户新手登录天数是否需要更新
            AutoUpdateJoinLoginCount(self, m_Kernel);

        } else {
            // Outside the window, newcomer progress is wiped once; the -1 marker makes later
            // logins skip the clear.
            if (m_Kernel.QueryInt(self, PropertyIndex.UserJoinLoginCount) != -1) {
                m_Kernel.SetInt(self, PropertyIndex.UserJoinLoginCount, -1);
                m_Kernel.ClearRecord(self, RecordIndex.JoinLoginRewardRec);
            }
        }

        // 连续登陆礼包更新
        if (m_IsEveryGetOn == 1) {
            AutoUpdateOverDayGift(self);
        } else {
            // Turning daily gifts off stores -1 in DrawReward, which DrawRewardOverDay rejects
            // because it is not 1.
            m_Kernel.SetInt(self, PropertyIndex.DrawReward, -1);
        }

        // 跨天复位比赛使用CD次数
        AutoUpOverDayUseCDTimeCount(self);

        // AddLoginEndTime gates the login-table counter; when it is 0, the else branch below
        // returns without any change.
        int endTime = m_Kernel.QueryInt(self, PropertyIndex.AddLoginEndTime);

        // 判断增加登陆赠送是否到期了
        if (now <= endTime) {
            AutoUpdateAddDayGiftCount(self);
        } else {

            // After expiry, the end time is cleared only if some row is still claimable (flag 2);
            // the rows themselves are left as they are.
            if (endTime != 0) {
                int m_Rows = m_Kernel.GetRecordRows(self,
                        RecordIndex.AddLoginRewardRec);
                boolean flag = false;

                for (int i = 0; i < m_Rows; i++) {
                    if (2 == m_Kernel.QueryRecordInt(self,
                            RecordIndex.AddLoginRewardRec, i, m_ColsFlag)) {
                        flag = true;
                        break;
                    }
                }

                if (flag) {
                    m_Kernel.SetInt(self, PropertyIndex.AddLoginEndTime, 0);
                }
            } else {

                return;
            }
        }
    }

    // 自动更新每日可赠送的奖励的比赛使用CD时间
    private int AutoUpOverDayUseCDTimeCount(FIXEDNESSID self) {

        // CompeteUseCDTimeCount is reset when now is past GetTaday(last login) plus one day, or
        // earlier than GetTaday(last login); the same two-sided test recurs in the other daily
        // checks, and being exactly at the next-day mark does not count.
        int now = m_Kernel.GetGameWorldNow();
        int LasNowLoginTime = m_Kernel.QueryInt(self,
                PropertyIndex.NowLoginTime);
        int DayInitTime = LogicTool.GetTaday(LasNowLoginTime) + DATE_SECOND; // 第二天时间

        // 跨天自动复位比赛使用CD次数
        if (now > DayInitTime || now < LogicTool.GetTaday(LasNowLoginTime)) {
            m_Kernel.SetInt(self, PropertyIndex.CompeteUseCDTimeCount, 0);
        }
        return 1;
    }

    // 自动更新每日可领取的奖励是否领取
    private int AutoUpdateOverDayGift(FIXEDNESSID self) {

        // This check is keyed off the last claim time rather than the login time, so DrawReward
        // returns to 1 on the first login that is more than a day past the claim's day mark.
        int now = m_Kernel.GetGameWorldNow();

        int DrawRewardTime = m_Kernel.QueryInt(self,
                PropertyIndex.DrawRewardTime);
        int DayInitTime = LogicTool.GetTaday(DrawRewardTime) + DATE_SECOND; // 第二天时间
        if (now > DayInitTime || now < LogicTool.GetTaday(DrawRewardTime)) {
            m_Kernel.SetInt(self, PropertyIndex.DrawReward, 1);
        }

        return 1;
    }

    // 自动更新登陆表领取和次数
    private int AutoUpdateAddDayGiftCount(FIXEDNESSID self) {

        // 判断登陆表是否需要更新
        LoadPlayerAddDayRewardInfo(self);

        // The rows are ensured before the counter moves so that UpdateAddLoginCount finds them;
        // AddLoginCount grows by one per login that crosses a day, however many days have passed.
        int now = m_Kernel.GetGameWorldNow();
        int LastNowLoginTime = m_Kernel.QueryInt(self,
                PropertyIndex.NowLoginTime);
        int DayInitTime = LogicTool.GetTaday(LastNowLoginTime) + DATE_SECOND; // 第二天时间

        if (now > DayInitTime || now < LogicTool.GetTaday(LastNowLoginTime)) {
            int AddLoginCount = m_Kernel.QueryInt(self,
                    PropertyIndex.AddLoginCount);
            AddLoginCount++;
            m_Kernel.SetInt(self, PropertyIndex.AddLoginCount, AddLoginCount);
            UpdateAddLoginCount(self, AddLoginCount);
        }

        return 1;
    }

    // 检测是否需要跨天自动数据复位
    public int OverDayDateInit(FIXEDNESSID self) {

        // This uses the previous login time, so it must run before OnPlayerLoadAfter stores the
        // new one; the month check likewise compares the month of now with that of the previous
        // login.
        int now = m_Kernel.GetGameWorldNow();
        int LasNowLoginTime = m_Kernel.QueryInt(self,
                PropertyIndex.NowLoginTime);
        int DayInitTime = LogicTool.GetTaday(LasNowLoginTime) + DATE_SECOND; // 第二天时间

        // 跨天自动复位每日的加分排行次数
        if (now > DayInitTime || now < LogicTool.GetTaday(LasNowLoginTime)) {
            // Column 1 of every PlasmRec row is set to 0 on a new day; rows already at 0 are not
            // written.
            int rows = m_Kernel.GetRecordRows(self, RecordIndex.PlasmRec);
            for (int i = 0; i < rows; i++) {
                if (0 != m_Kernel.QueryRecordInt(self, RecordIndex.PlasmRec, i,
                        1))
                    m_Kernel.SetRecordInt(self, RecordIndex.PlasmRec, i, 1, 0);
            }
        }

        int Month = LogicTool.GetMonth(now);
        int LastLoginMonth = LogicTool.GetMonth(m_Kernel.QueryInt(self,
                PropertyIndex.NowLoginTime));

        // 跨月自动复位积分赛积分数据
        if (Month != LastLoginMonth) {
            // On a month change, the ReachTimeRec record and the ReachScore property are both
            // cleared.
            m_Kernel.ClearRecord(self, RecordIndex.ReachTimeRec);
            m_Kernel.SetInt(self, PropertyIndex.ReachScore, 0);
        }

        return 1;
    }

    // 领取礼包请求清单
    // 领取连续登录礼包
    public static int DrawRewardOverDay(FIXEDNESSID self, FIXEDNESSID send,
            VarList args) {

        // Only 1 allows a claim: 0 means already claimed since the last re-arm, and -1 means daily
        // gifts are turned off.
        int m_DrawReward = m_Kernel.QueryInt(self, PropertyIndex.DrawReward);
        // 当前登录不能领取
        if (m_DrawReward != 1) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_GiftID_Error", null, null);
            return 0;
        }

        // With no over-day gift configured, the request fails without a message.
        if (m_OverDayGiftList.size() == 0) {
            return 0;
        }

        // 发送礼包
        GiftModel m_GiftModel = m_OverDayGiftList.get(0);
        // A full pack shows a message and returns 1 with the state untouched, so the player can
        // retry after making room.
        if (m_This.AddGiftToPack(self, m_GiftModel) != 1) {

            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_NatMatch_Sysinfo_101",
                    null, null);
            return 1;
        }

        // 设置当前领取状态
        m_Kernel.SetInt(self, PropertyIndex.DrawReward, 0);
        // DrawRewardTime is read by AutoUpdateOverDayGift on later logins to decide when to
        // re-arm.
        m_Kernel.SetInt(self, PropertyIndex.DrawRewardTime,
                m_Kernel.GetGameWorldNow());
        return 1;
    }

    /**
     * Returns 1 after placing the gift, or 0 when the count is negative or the pack cannot take
     * it; every caller shows the full-pack message for any non-1 result, including a negative
     * count.
     */
    private int AddGiftToPack(FIXEDNESSID self, GiftModel m_GiftModel) {

        if (m_GiftModel.num < 0) {
            return 0;
        }

        // 生成item
        PlaceItemInfo placeItemInfo = new PlaceItemInfo(m_GiftModel.ConfigID,
                m_GiftModel.num);
        // The configured binding flag is copied onto the item before placement.
        placeItemInfo.SetIntProp(PropertyIndex.ItemBindingStatus,
                m_GiftModel.BindingStatus);

        // 放入礼包列表
        ArrayList<PlaceItemInfo> placeItemList = new ArrayList<PlaceItemInfo>();
        placeItemList.add(placeItemInfo);

        // 判断道具列表是否能完全放入背包
        if (!m_PackSystem.CheckItemListPlacePack(self, placeItemList)) {
            // The whole list is checked before anything is placed, so a failure leaves the pack
            // unchanged.
            return 0;
        }

        // 可以放入，全部放入
        m_PackSystem.PlacePackItemList(self, placeItemList);

        // 记录log，并发送消息
        String itemName = m_Kernel.QueryConfigString(m_GiftModel.ConfigID,
                PropertyIndex.ItemName);
        // The log keys are the config ID and the count; the note string is shared by all three
        // gift kinds.
        String key1 = m_GiftModel.ConfigID;
        String key2 = m_GiftModel.num + "";
        String key3 = "";
        String key4 = "";
        StringBuilder note = new StringBuilder(4);
        note.append("OverDay Reward And JoinLogin Reward Info And NewAddLogin");
        m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_REWARD, "true", key1, key2, key3, key4,
                note.toString());

        // The message arguments are the count, followed by the item name looked up from the
        // config.
        VarList svar = new VarList();
        svar.AddString(m_GiftModel.num + "");
        svar.AddString(itemName);
        m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                1, "lg_GiftID_Prompt3", svar, null);
        return 1;
    }

    // 自动更新新手登陆天数
    private int AutoUpdateJoinLoginCount(FIXEDNESSID self, IKernel kernel) {

        // Counts one more newcomer login day when now is past GetTaday(previous login) plus one
        // day; unlike the other daily checks, there is no test for a clock earlier than the
        // previous login.
        int LasNowLoginTime = m_Kernel.QueryInt(self,
                PropertyIndex.NowLoginTime);
        int NowLoginTimeZero = LogicTool.GetTaday(LasNowLoginTime)
                + DATE_SECOND;

        int ServerTime = m_Kernel.GetGameWorldNow();

        if (ServerTime > NowLoginTimeZero) {
            int loginCount = m_Kernel.QueryInt(self,
                    PropertyIndex.UserJoinLoginCount);

            // A count of -1, set outside the activity window, restarts at 1.
            if (loginCount == -1) {
                loginCount = 1;
            } else {
                loginCount++;
            }
            m_Kernel.SetInt(self, PropertyIndex.UserJoinLoginCount, loginCount);
            UpdateJoinLoginCount(self, loginCount);
        }

        int LoginNum = m_Kernel.QueryInt(self,
                PropertyIndex.UserJoinLoginCount);
        // A count left at 0 by the version reset in LoadPlayerRewardInfo, or at -1, becomes 1 here
        // without calling UpdateJoinLoginCount, so no row is promoted on that login.
        if (LoginNum == 0 || LoginNum == -1) {
            m_Kernel.SetInt(self, PropertyIndex.UserJoinLoginCount, 1);
        }

        return 1;
    }

    // 更新新手登陆礼包领取次数
    private void UpdateJoinLoginCount(FIXEDNESSID self, int loginCount) {
        // Promotes every locked row whose required days have been reached; for example, with
        // configured days 1, 3 and 7 and a loginCount of 3, the rows for 1 and 3 go from 1 to 2
        // while 7 stays at 1. Rows already at 2 or 0 are left alone.
        int m_JoinLoginCount = 0;
        int m_Rows = 0;
        int m_Flag = 0;

        Iterator<Map.Entry<Integer, GiftModel>> it = m_JoinDayCollateGift.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, GiftModel> entry = it.next();
            m_JoinLoginCount = entry.getKey().intValue();
            if (loginCount >= m_JoinLoginCount) {// 如果有满足
                                                 // 找到指定数据做修改
                m_Rows = m_Kernel
                        .FindRecordInt(self, RecordIndex.JoinLoginRewardRec, m_ColsCount,
                                m_JoinLoginCount);
                // Config days that have no record row are skipped.
                if (m_Rows == -1) {
                    continue;
                }
                m_Flag = m_Kernel.QueryRecordInt(self,
                        RecordIndex.JoinLoginRewardRec, m_Rows, m_ColsFlag);
                // 礼包未领取
                if (m_Flag == 1) {
                    m_Kernel.SetRecordInt(self, RecordIndex.JoinLoginRewardRec,
                            m_Rows, m_ColsFlag, 2);
                }
            }
        }
    }

    /**
     *  功能 ：登陆表刷新
     */
    public void UpdateAddLoginCount(FIXEDNESSID self, int loginCount) {

        // Same promotion as UpdateJoinLoginCount, applied to the login-table config and
        // AddLoginRewardRec.
        int m_JoinLoginCount = 0;
        int m_Rows = 0;
        int m_Flag = 0;

        Iterator<Map.Entry<Integer, GiftModel>> it = m_AddDayCollateGift.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, GiftModel> entry = it.next();
            m_JoinLoginCount = entry.getKey().intValue();
            if (loginCount >= m_JoinLoginCount) {// 如果有满足
                                                 // 找到指定数据做修改
                m_Rows = m_Kernel.FindRecordInt(self,
                        RecordIndex.AddLoginRewardRec, m_ColsCount, m_JoinLoginCount);
                if (m_Rows == -1) {
                    continue;
                }
                m_Flag = m_Kernel.QueryRecordInt(self,
                        RecordIndex.AddLoginRewardRec, m_Rows, m_ColsFlag);
                // 礼包未领取
                if (m_Flag == 1) {
                    m_Kernel.SetRecordInt(self, RecordIndex.AddLoginRewardRec,
                            m_Rows, m_ColsFlag, 2);
                }
            }
        }
    }

    // 再次核对事件，并领取礼包
    // 领取新手礼包请求
    public static int DrawRewardJoinLogin(FIXEDNESSID self, FIXEDNESSID send,
            VarList args) {
        // 接收信息正确性判断
        if (args.Size() != 1) {
            // The request must carry exactly one argument: the day count of the wanted gift.
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_CountMark_Error", null,
                    null);
            m_Kernel.Trace("AdultSystem param is error!" + args.Size());
            return 0;
        }

        // 判断领取时间是否过期
        int now = m_Kernel.GetGameWorldNow();
        // This activity-window check includes both bounds.
        if (now < m_Begintime || now > m_Endtime) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_GiftID_OutOfDay", null,
                    null);
            return 0;
        }

        // cnow is the day base from LogicTool; claims are allowed only between cnow plus the
        // configured daily start offset and cnow plus the end offset, both bounds included.
        int cnow = LogicTool.GetTaday(m_Kernel);
        if (now >= (cnow + m_GetTimeBegin) && now <= (cnow + m_GetTimeEnd)) {

        } else {

            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_GiftID_NotInTime", null,
                    null);
            return 0;
        }

        GiftModel m_GiftModel;
        // Integer.parseInt throws NumberFormatException if the argument is not numeric.
        int m_JoinLoginCount = Integer.parseInt(args.GetValue(0).toString());

        // 查询该礼包是否已领取
        int m_Rows = m_Kernel.FindRecordInt(self,
                RecordIndex.JoinLoginRewardRec, m_ColsCount, m_JoinLoginCount);
        if (m_Rows == -1) {
            // A day count with no row in the player's record fails without a message.
            return 0;
        }

        // 查询领取
        int m_Flag = m_Kernel.QueryRecordInt(self,
                RecordIndex.JoinLoginRewardRec, m_Rows, m_ColsFlag);
        // Any flag other than 2 gets the same message, whether the row is still locked at 1 or
        // already claimed at 0.
        if (m_Flag != 2) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_GiftID_GetAlready", null,
                    null);
            return 0;
        }

        // 发送礼包
        m_GiftModel = m_JoinDayCollateGift.get(m_JoinLoginCount);
        // The gift comes from the static config, so it can be missing even when the player's
        // record has a row for that day.
        if (m_GiftModel == null) {
            return 0;
        }

        if (m_This.AddGiftToPack(self, m_GiftModel) != 1) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_NatMatch_Sysinfo_101",
                    null, null);
            return 1;
        }

        // 设置已领取
        m_Kernel.SetRecordInt(self, RecordIndex.JoinLoginRewardRec, m_Rows, m_ColsFlag,
                0);
        return 1;
    }

    /**
     * 功能 : 领取登陆表礼包（累计登陆礼包）
     */
    public static int DrawRewardAddLogin(FIXEDNESSID self, FIXEDNESSID send,
            VarList args) {
        // 判断接收信息
        if (args.Size() != 1) {
            // Same flow as DrawRewardJoinLogin, but without the activity-window and daily-hour
            // checks.
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_CountMark_Error", null,
                    null);
            m_Kernel.Trace("AdultSystem param is error!" + args.Size());
            return 0;
        }

        GiftModel m_GiftModel;
        int m_AddLoginCount = Integer.parseInt(args.GetValue(0).toString());
        // 查询该礼包是否已领取
        int m_Rows = m_Kernel.FindRecordInt(self,
                RecordIndex.AddLoginRewardRec, m_ColsCount, m_AddLoginCount);
        if (m_Rows == -1) {
            return 0;
        }

        // 查询领取
        int m_Flag = m_Kernel.QueryRecordInt(self,
                RecordIndex.AddLoginRewardRec, m_Rows, m_ColsFlag);
        if (m_Flag != 2) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_GiftID_GetAlready", null,
                    null);
            return 0;
        }

        // 发送礼包
        m_GiftModel = m_AddDayCollateGift.get(m_AddLoginCount);
        if (m_GiftModel == null)
            return 0;

        if (m_This.AddGiftToPack(self, m_GiftModel) != 1) {
            m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL,
                    1, "lg_NatMatch_Sysinfo_101",
                    null, null);
            return 1;
        }

        // A flag of 0 marks the row as claimed; UpdateAddLoginCount leaves such rows alone.
        m_Kernel.SetRecordInt(self, RecordIndex.AddLoginRewardRec, m_Rows,
                m_ColsFlag, 0);
        return 1;
    }

    // 加载玩家的新手礼包领取列表
    private int LoadPlayerRewardInfo(FIXEDNESSID self) {
        // Returns 0 when nothing is configured or the rows already match, and 1 after a rebuild.
        if (m_JoinDayCollateGift.size() == 0) {
            return 0;
        }

        // A changed NewGiftID wipes the player's newcomer record and count, then stores the new
        // value so the wipe happens only once.
        if (m_Kernel.QueryInt(self,
                PropertyIndex.NewGiftDate) != m_NewGiftDate) {
            m_Kernel.ClearRecord(self, RecordIndex.JoinLoginRewardRec);
            m_Kernel.SetInt(self, PropertyIndex.UserJoinLoginCount, 0);
            m_Kernel.SetInt(self,
                    PropertyIndex.NewGiftDate, m_NewGiftDate);
        }

        int m_Rows = m_Kernel.GetRecordRows(self,
                RecordIndex.JoinLoginRewardRec);
        // Only the row count is compared with the config, so a config of the same size keeps the
        // existing rows and flags; any other count clears the record and rebuilds every row as
        // locked, dropping claim states.
        if (m_Rows == m_JoinDayCollateGift.size()) {
            return 0;
        }
        if (m_Rows != 0) {
            m_Kernel.ClearRecord(self, RecordIndex.JoinLoginRewardRec);
        }
        int m_JoinLoginCount = 0;
        Iterator<Map.Entry<Integer, GiftModel>> it = m_JoinDayCollateGift.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, GiftModel> entry = it.next();
            m_JoinLoginCount = entry.getKey().intValue();
            // Each row holds the day count in column 0 and the flag 1.
            VarList var = new VarList();
            var.AddInt(m_JoinLoginCount);
            var.AddInt(1);
            m_Kernel.AddRecordRows(self, RecordIndex.JoinLoginRewardRec, -1,
                    var);
        }
        return 1;

    }

    // 加载玩家的登陆表
    public int LoadPlayerAddDayRewardInfo(FIXEDNESSID self) {
        // Same sizing rule as LoadPlayerRewardInfo, without a version stamp.
        if (m_AddDayCollateGift.size() == 0) {
            return 0;
        }

        int m_Rows = m_Kernel.GetRecordRows(self,
                RecordIndex.AddLoginRewardRec);
        if (m_Rows == m_AddDayCollateGift.size()) {
            return 0;
        }

        m_Kernel.ClearRecord(self, RecordIndex.AddLoginRewardRec);

        int m_AddLoginCount = 0;
        Iterator<Map.Entry<Integer, GiftModel>> it = m_AddDayCollateGift.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, GiftModel> entry = it.next();
            m_AddLoginCount = entry.getKey().intValue();
            VarList var = new VarList();
            var.AddInt(m_AddLoginCount);
            var.AddInt(1);
            m_Kernel.AddRecordRows(self, RecordIndex.AddLoginRewardRec, -1, var);
        }
        return 1;
    }

    /**
     * Returns 1 when now lies within today's claim hours, bounds included, and -1 otherwise.
     */
    private int JoinRewardTime() {
        int now = m_Kernel.GetGameWorldNow();
        int cnow = LogicTool.GetTaday(m_Kernel);
        if (now >= (cnow + m_GetTimeBegin) && now <= (cnow + m_GetTimeEnd)) {

        } else {
            return -1;
        }
        return 1;
    }

    /**
     * Returns 1 within the activity window, both ends included, and -1 otherwise.
     */
    private int JoinRewardDate() {
        int now = m_Kernel.GetGameWorldNow();
        if (now >= m_Begintime && now <= m_Endtime) {

        } else {
            return -1;
        }
        return 1;
    }

    /**
     * Runs on logout and banks this session's length: now minus the NowLoginTime stored at login.
     */
    public static int OnOffLine(FIXEDNESSID self, FIXEDNESSID send,
            VarList args) {
        int now = m_Kernel.GetGameWorldNow();

        int addtime = now
                - m_Kernel.QueryInt(self, PropertyIndex.NowLoginTime);
        // The next login reads LastLeaveTime to work out offline time and offline days.
        m_Kernel.SetInt(self, PropertyIndex.LastLeaveTime, now);

        if (m_Kernel.GetAdult(self) == 0) {
            // Only non-adults accumulate AdultOnLineTime, which the next login reads when the
            // kernel's adult time is negative.
            m_Kernel.IncInt(self, PropertyIndex.AdultOnLineTime, addtime);
        }

        m_Kernel.IncInt(self, PropertyIndex.AllOnLineTime, addtime);

        int addgifttime = now
                - m_Kernel.QueryInt(self,
                        PropertyIndex.LastGiftTime);
        // GiftTime grows by the time since the LastGiftTime stamp written at login.
        m_Kernel.IncInt(self, PropertyIndex.GiftTime, addgifttime);

        int level = m_Kernel.QueryInt(self,
                PropertyIndex.Level);
        // The logout log records the account, IP, level and session seconds.
        m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_OFFLINE, m_Kernel.GetAccount(self),
                m_Kernel.GetIP(self), String.valueOf(level),
                String.valueOf(addtime), "", "");
        // 等级低于15级时清零离线天数
        if (level < 15) {
            m_Kernel.SetInt(self,
                    PropertyIndex.OfflineDaysNum, 0);
        }
        return 1;
    }

    /**
     * Recomputes the multiplier live by adding the current session to the banked time; for
     * example, 7200 banked plus a two-hour session gives 14400, which lies in the 0.5 band. It
     * writes the property and reads it back; adults get 1 with no write.
     */
    public float QueryAdultIncomeMul(FIXEDNESSID self) {
        if (m_Kernel.GetAdult(self) == 0) {

            int adultTime = m_Kernel.GetAdultTime(self);
            int now = m_Kernel.GetGameWorldNow();
            int onlinetime = 0;
            if (adultTime >= 0) {
                // With a non-negative kernel value, that value plus the session length is used
                // instead of AdultOnLineTime.
                onlinetime = now
                        - m_Kernel.QueryInt(self, PropertyIndex.NowLoginTime);
                onlinetime += adultTime;

            } else if (adultTime < 0) {
                onlinetime = now
                        - m_Kernel.QueryInt(self, PropertyIndex.NowLoginTime)
                        + m_Kernel.QueryInt(self, PropertyIndex.AdultOnLineTime);
            }

            if (onlinetime < m_SubhealthyTime) {
                m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 1f);
            } else if (onlinetime >= m_SubhealthyTime
                    && onlinetime < m_TireTime) {
                m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 0.5f);
            } else {
                m_Kernel.SetFloat(self, PropertyIndex.AdultIncomeMul, 0f);
            }
            return m_Kernel.QueryFloat(self, PropertyIndex.AdultIncomeMul);
        } else {
            return 1f;
        }
    }

    /**
     * 功能 : 加载需要的资源配置项
     */
    void LoadResource() {

        // Loads the ini files in the order Adult, SustainCfg, NewHandGift, LastTime; any failed
        // load or missing section returns at once, so settings from later files keep their current
        // values.
        String workpath = m_Kernel.GetWorkPath();
        String adultpath = workpath + "/Resource/role/Adult.ini";

        Ini adultini = new Ini(adultpath);

        if (!adultini.LoadIniFile()) {
            m_Kernel.Trace("Adult.ini not find!");
            return;
        }

        // 亚健康时间
        m_SubhealthyTime = Integer.valueOf(adultini.GetKeyValue("adult",
                "subhealthy", "10800"));
        // 疲劳时间
        m_TireTime = Integer.valueOf(adultini.GetKeyValue("adult", "tiretime",
                "21600"));
        // 可清空的时间
        m_ClearTime = Integer.valueOf(adultini.GetKeyValue("adult", "cleartime",
                "43200"));

        // 加载礼包 //
        // 连续登陆礼包
        String path = workpath + "/Resource/active/SustainCfg.ini";
        // Sections are expected to be named "0", "1" and so on, and are looked up by index up to
        // the section count; a missing number stops loading at that point.
        Ini SustainCfgIni = new Ini(path);
        if (!SustainCfgIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return;
        }

        int SecCount = SustainCfgIni.GetSectionCount();
        for (int i = 0; i < SecCount; i++) {
            GiftModel m_GiftObj = new GiftModel();

            int section = SustainCfgIni.FindSection(String.valueOf(i));
            if (section == -1) {
                m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : SustainCfg.ini no fin section: "
                        + i);
                return;
            }

            // Integer.valueOf throws NumberFormatException on a non-numeric value, which
            // propagates out of LoadResource.
            int LastDay = Integer.valueOf(SustainCfgIni.GetKeyValue(section,
                    "LastDay", "0")); // 连续登陆天数
            if (LastDay == -1) {
                m_Kernel.Trace("not find LastDay in SustainCfg.ini!");
                return;
            }

            String ConfigID = String.valueOf(SustainCfgIni.GetKeyValue(section,
                    "ConfigID", "0")); // 礼包ID
            if (ConfigID == null) {
                m_Kernel.Trace("not find ConfigID in SustainCfg.ini!");
                return;
            }

            int num = Integer.valueOf(SustainCfgIni.GetKeyValue(section, "num",
                    "0")); // 数量
            if (num == -1) {
                m_Kernel.Trace("not find num in SustainCfg.ini!");
                return;
            }

            int BindingStatus = Integer.valueOf(SustainCfgIni.GetKeyValue(
                    section, "BindingStatus", "0"));
            if (BindingStatus == -1) {
                m_Kernel.Trace("not find BindingStatus in SustainCfg.ini!");
                return;
            }

            m_GiftObj.ConfigID = ConfigID;
            m_GiftObj.num = num;
            m_GiftObj.LastDay = LastDay;
            m_GiftObj.BindingStatus = BindingStatus;

            // 加入礼包队列
            if (i == 0) {
                // Section 0 becomes the daily gift and its LastDay is not used; every other
                // section goes into the newcomer map, keyed by LastDay.
                m_OverDayGiftList.add(m_GiftObj);
            } else {
                m_JoinDayCollateGift.put(LastDay, m_GiftObj);
            }
        }

        // 新手登陆
        path = workpath + "/Resource/active/NewHandGift.ini";
        Ini NewHandGiftIni = new Ini(path);
        if (!NewHandGiftIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return;
        }

        // NewHandGift.ini uses the same numbered-section layout; every section goes into the
        // login-table map, and a repeated LastDay replaces the earlier entry.
        SecCount = NewHandGiftIni.GetSectionCount();
        for (int i = 0; i < SecCount; i++) {
            GiftModel m_GiftObj = new GiftModel();

            int section = NewHandGiftIni.FindSection(String.valueOf(i));
            if (section == -1) {
                m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource : NewHandGift.ini no fin section: "
                        + i);
                return;
            }

            int LastDay = Integer.valueOf(NewHandGiftIni.GetKeyValue(section,
                    "LastDay", "0")); // 连续登陆天数
            if (LastDay == -1) {
                m_Kernel.Trace("not find LastDay in NewHandGift.ini!");
                return;
            }

            String ConfigID = String.valueOf(NewHandGiftIni.GetKeyValue(
                    section, "ConfigID", "0")); // 礼包ID
            if (ConfigID == null) {
                m_Kernel.Trace("not find ConfigID in NewHandGift.ini!");
                return;
            }

            int num = Integer.valueOf(NewHandGiftIni
                    .GetKeyValue(section, "num", "0")); // 数量
            if (num == -1) {
                m_Kernel.Trace("not find num in NewHandGift.ini!");
                return;
            }

            int BindingStatus = Integer.valueOf(NewHandGiftIni.GetKeyValue(
                    section, "BindingStatus", "0"));
            if (BindingStatus == -1) {
                m_Kernel.Trace("not find BindingStatus in NewHandGift.ini!");
                return;
            }

            m_GiftObj.ConfigID = ConfigID;
            m_GiftObj.num = num;
            m_GiftObj.LastDay = LastDay;
            m_GiftObj.BindingStatus = BindingStatus;

            // 加入礼包队列
            m_AddDayCollateGift.put(LastDay, m_GiftObj);
        }

        // 加载活动时间配置
        path = workpath + "/Resource/active/LastTime.ini";
        Ini LastTimeIni = new Ini(path);
        if (!LastTimeIni.LoadIniFile()) {
            m_Kernel.Trace(path + " load err!!");
            return;
        }

        String sTime0[] = LastTimeIni.GetKeyValue("LastTime", "GetTimeBegin",
                "0:00").split(":");// 开始时间
        // An "H" or "H:MM" value is turned into seconds after the day base; for example, "8:30"
        // gives 8*3600 + 30*60 = 30600 and "8" gives 28800, and any parts after the second are
        // ignored.
        if (sTime0.length == 1) {
            m_GetTimeBegin = Integer.valueOf(sTime0[0]) * 60 * 60;
        } else {
            m_GetTimeBegin = Integer.valueOf(sTime0[0]) * 60 * 60
                    + Integer.valueOf(sTime0[1]) * 60;
        }

        String eTime0[] = LastTimeIni.GetKeyValue("LastTime", "GetTimeEnd",
                "0:00").split(":");// 结束时间
        if (eTime0.length == 1) {
            m_GetTimeEnd = Integer.valueOf(eTime0[0]) * 60 * 60;
        } else {
            m_GetTimeEnd = Integer.valueOf(eTime0[0]) * 60 * 60
                    + Integer.valueOf(eTime0[1]) * 60;
        }

        // 活动起始和结束
        m_Begintime = LogicTool.StringToTime(String.valueOf(LastTimeIni
                .GetKeyValue("LastTime", "begintime", "2011-7-6"))
                + " 00:00:00");
        // The begin date is taken at 00:00:00 and the end date at 24:00:00, both as parsed by
        // LogicTool.StringToTime.
        m_Endtime = LogicTool.StringToTime(String.valueOf(LastTimeIni
                .GetKeyValue("LastTime", "endtime", "2011-7-6"))
                + " 24:00:00");
        // Any value other than 1 turns off daily gifts in DrawRewardMain.
        m_IsEveryGetOn = Integer.parseInt(LastTimeIni.GetKeyValue("LastTime",
                "isEveryGetOn", "1"));
        // Read from the NewGiftID key; LoadPlayerRewardInfo compares it with each player's
        // NewGiftDate.
        m_NewGiftDate = Integer.parseInt(LastTimeIni.GetKeyValue("LastTime",
                "NewGiftID", "0"));
    }
}
