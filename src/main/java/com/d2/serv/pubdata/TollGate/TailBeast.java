/*
 * Runs a weekly tail beast event on a domain server. Persistent field properties and records hold
 * the event state, heartbeats drive the schedule, and domain messages carry player actions.
 * InitServer finds or creates the field, properties and records, declares the heartbeat handlers,
 * loads the ini configuration and arms an hourly check aligned to the next whole hour. Inside the
 * configured window that check starts the entry chain, which adds group rows in configured order,
 * plus minute-long broadcast loops; outside it the check settles a finished round and resets.
 * Battle, healing and ranking messages update the shared records and push snapshots to one player
 * or a channel, while weekly rollovers reset counters, honour and ranks and move this week's
 * heroes to last week's table.
 */
package com.d2.serv.pubdata.TollGate;

import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.EntryOrder;
import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.ShapeGroup;
import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.TailBeastGroup;
import com.d2.serv.ServerPublic.ResourcePubObject.tailbeast.TailBeastInfo;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.HeartDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.pubdata.Domain.IDomain;
import com.d2.serv.pubdata.Domain.IDomainServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TailBeast implements IDomainServer {

    /**
     * Rows per page of the honour ranking. For example, 40 ranked rows give ceil(40 / 15) = 3
     * pages, numbered 0 to 2.
     */
    final static int PAGE_SIZE = 15;
    /**
     * The ranking record is capped at this many rows by UpdateTopRank.
     */
    final static int MAX_TOP = 500;
    /**
     * Must stay MAX_TOP - 1. UpdateTopRank reads and removes this row as the lowest entry once the
     * ranking is full.
     */
    final static int LAST_INDEX = 499;

    final static int WINNER_QUERY_TYPE_BASE = 1;//仅包含国家、名字、装备和等级，用于查看上期英雄
    final static int WINNER_QUERY_TYPE_DETAIL = 2;//英雄排行榜数据

    final static int TOP_QUERY_TYPE_BASE = 1;//只包含名字、周荣誉
    final static int TOP_QUERY_TYPE_FULL = 2;//包含完整信息

    final static int DETECT_SWITCH_OFF = 0;
    final static int DETECT_SWITCH_ON = 1;

    final static int WINNER_ISCONTINUE_NO = 0;//上期英雄，是否连任
    final static int WINNER_ISCONTINUE_YES = 1;

    /**
     * Set in InitServer and used by the static heartbeat handlers to reach instance methods, so no
     * handler may fire before InitServer has run.
     */
    static TailBeast m_This = null;
    static IDomain m_Domain = null;

    /**
     * Holds -1 until InitServer finds or creates the field. Every property and record index below
     * is relative to it.
     */
    static int m_F_TailBeast = -1;//域对象

    /**
     * Rows are only added by H_TAILBEAST_ENTRY, keyed by group id in column 0. They are cleared
     * when a round ends early and on every detect check outside the window.
     */
    static int m_R_TailBeast = -1;//尾兽活动数据，列：分组ID 血量 形态 村庄血量 加血次数 村庄HP最后更新时间
    static int m_R_TailTopRank = -1;//荣誉排行
    static int m_R_NationHonour = -1;
    static int m_R_LastWeekWinner = -1;
    static int m_R_ThisWeekWinner = -1;//本周英雄（每国一人，每周滚动）
    /**
     * InitServer guarantees the three rows exist; each counter is read from column 0 of its row.
     */
    static int m_R_OtherRec = -1;//0=本周攻防成功次数、1=本周杀死的尾兽数量、2=本周攻防失败次数

    /**
     * 1 while a round is running, 0 otherwise. Most battle messages and the minute-long broadcast
     * loops check it.
     */
    static int m_P_ActiveSwitch = -1;//活动开启开关
    /**
     * 0 means no group has entered in the current window. The entry handler advances it by one per
     * entry. A nonzero value with the switch at 0 marks a round that ended early.
     */
    static int m_P_LastEntryGroupId = -1;//上一次进场的ID
    static int m_P_WinnerUpdateTime = -1;//上次更新英雄排行榜时间
    static int m_P_CountUpdateTime = -1;//上次更新本周（攻防信息、国家荣誉、荣誉排行）时间
    static int m_P_DetectSwitch = -1;//心跳开关

    /**
     * Filled from the comma-separated ActiveWeekDay key and matched against LogicTool.GetWeekDay
     * of the current time.
     */
    static List<Integer> m_ActiveWeekDayList = new ArrayList<>();//活动开启周几
    /**
     * Together with the duration, this is compared with hours since day start. A start of 20 with
     * a duration of 1.5 gives an inclusive window from 20.0 to 21.5 hours.
     */
    static int m_ActiveDayTime = -1;//活动开启时间
    static float m_ActiveDuration = -1f;//活动开启时长
    static int m_DetectCycleTime = -1;//检测周期

    /**
     * Serves both as the village HP of a newly entered row and as the cap AddVillageHP applies
     * when healing.
     */
    static int m_VillageLiveTime = -1;//村庄存活时长
    static int m_MaxAddTimeCount = -1;//每个村庄最多加血次数
    static int m_VillageHPDecUnit = -1;//每3秒，村庄HP减少值
    /**
     * Seconds per decay step in RefVillageHP.
     */
    final static int m_VillageHPDecSeqs = 3;
    static int m_FullBuffID = -1;//满血buff ID
    static int m_BuffID = -1;//buff ID
    static int m_DebuffID = -1;//减益buff ID
    static int m_VillageCount = -1;//村庄数量
    static int m_HeroMinHonour = -1;//英雄所需最小荣誉值
    static int m_RewardMinWinDays = -1;//获取奖励时最小攻守胜利天数

    /**
     * Keyed by the section names of TailBeastGroup.ini. Each group's shapeMap maps a shape id to
     * the remaining-HP threshold at which that shape begins.
     */
    static Map<Integer, TailBeastGroup> m_GroupMap = new HashMap<>();//分组信息
    static Map<Integer, EntryOrder> m_EntryOrderMap = new HashMap<>();//进场顺序表
    static List<Integer> m_ShapeList = new ArrayList<>();//形态列表
    /**
     * Sorted entry ids from EntryOrder.ini. It stays null if loading stops before that file.
     */
    static List<Integer> m_EntryIDList = null;//进场ID列表
    /**
     * For each group, the remainCount of its lowest shape id, used as the starting beast HP.
     */
    static Map<Integer, Integer> m_TailInitHPMap = null;//尾兽初始HP
    /**
     * Maps a village state id to an HP threshold. RefVillageHP reads keys 1 and 2, so
     * VillageState.ini must define both.
     */
    static Map<Integer, Integer> m_VillageStateMap = new HashMap<>();//村庄状态

    //英雄显示编号列表
    final static List<Integer> m_HeroCallList = new ArrayList<Integer>() {{
        // Display numbers handed out at random by CopyThisToLastRec. The list's size also caps how
        // many hero rows can be copied.
        add(1);
        add(2);
        add(3);
        add(4);
        add(5);
    }};

    //------------------------初始化inner mehtod------------------------------------------------
    @Override
    public void InitServer(IDomain domain) {
        // The statics are assigned first because every handler and helper reads them.
        m_Domain = domain;
        m_This = this;

        //初始化域
        String field = "tailbeast";
        // Each lookup below follows a find-or-create pattern. Stored values survive a restart, and
        // creation and re-lookup only happen when the item is missing.
        m_F_TailBeast = m_Domain.FindField(field);
        if (m_F_TailBeast == -1) {
            m_Domain.CreateField(field);
            m_F_TailBeast = m_Domain.FindField(field);
        }

        /*##################创建属性#############################*/
        String propAS = "activeSwitch";
        m_P_ActiveSwitch = m_Domain.FindPropertyIndex(m_F_TailBeast, propAS);
        if (m_P_ActiveSwitch == -1) {
            // Type code 1 is the code OnSetProp and OnSetRecValue treat as an int.
            m_Domain.CreateProperty(m_F_TailBeast, propAS, 1, true, true);
            m_P_ActiveSwitch = m_Domain.FindPropertyIndex(m_F_TailBeast, propAS);
        }

        String propEG = "lastEntryGroupId";
        m_P_LastEntryGroupId = m_Domain.FindPropertyIndex(m_F_TailBeast, propEG);
        if (m_P_LastEntryGroupId == -1) {
            m_Domain.CreateProperty(m_F_TailBeast, propEG, 1, true, false);
            m_P_LastEntryGroupId = m_Domain.FindPropertyIndex(m_F_TailBeast, propEG);
        }

        String propWUT = "WinnerUpdateTime";
        m_P_WinnerUpdateTime = m_Domain.FindPropertyIndex(m_F_TailBeast, propWUT);
        if (m_P_WinnerUpdateTime == -1) {
            m_Domain.CreateProperty(m_F_TailBeast, propWUT, 1, true, false);
            m_P_WinnerUpdateTime = m_Domain.FindPropertyIndex(m_F_TailBeast, propWUT);
        }

        String proCount = "countUpdateTime";
        m_P_CountUpdateTime = m_Domain.FindPropertyIndex(m_F_TailBeast, proCount);
        if (m_P_CountUpdateTime == -1) {
            m_Domain.CreateProperty(m_F_TailBeast, proCount, 1, true, false);
            m_P_CountUpdateTime = m_Domain.FindPropertyIndex(m_F_TailBeast, proCount);
        }

        // A fresh store holds 0 here, which would make CleanOtherAndTop clear everything on its
        // first run. Seeding with this week's Monday delays the first cleanup to seven days after
        // that Monday.
        if (0 == m_Domain.QueryInt(m_F_TailBeast, m_P_CountUpdateTime)) {
            int now = m_Domain.GetGameWorldNow();
            int monday = LogicTool.GetWeekMonday(now);
            m_Domain.SetInt(m_F_TailBeast, m_P_CountUpdateTime, monday);
        }

        String proDetectSwitch = "detectSwitch";
        m_P_DetectSwitch = m_Domain.FindPropertyIndex(m_F_TailBeast, proDetectSwitch);
        if (m_P_DetectSwitch == -1) {
            m_Domain.CreateProperty(m_F_TailBeast, proDetectSwitch, 1, true, true);
            m_P_DetectSwitch = m_Domain.FindPropertyIndex(m_F_TailBeast, proDetectSwitch);
            // A new switch starts on, so the hourly check runs until a GM turns it off.
            m_Domain.SetInt(m_F_TailBeast, m_P_DetectSwitch, DETECT_SWITCH_ON);
        }

        /*##################创建数据行#############################*/
        String tailRec = "TailBeastRec";
        m_R_TailBeast = m_Domain.FindRecIndex(m_F_TailBeast, tailRec);
        if (m_R_TailBeast == -1) {
            int[] tailBeastclos = new int[]{1, 1, 1, 1, 1, 1};
            m_Domain.CreateRecord(m_F_TailBeast, tailRec, 999, true, true, tailBeastclos);
            m_R_TailBeast = m_Domain.FindRecIndex(m_F_TailBeast, tailRec);
        }


        //玩家名字(3) | 等级(1) | 性别(1) | 国家ID(1) | 周荣誉(1) | 总荣誉(1)
        String topRec = "TailTopRec";
        m_R_TailTopRank = m_Domain.FindRecIndex(m_F_TailBeast, topRec);
        if (m_R_TailTopRank == -1) {
            int[] tailBeastclos = new int[]{3, 1, 1, 1, 1, 1};
            m_Domain.CreateRecord(m_F_TailBeast, topRec, 999, true, true, tailBeastclos);
            m_R_TailTopRank = m_Domain.FindRecIndex(m_F_TailBeast, topRec);
        }

        String nationHonourRec = "NationHonourRec";
        m_R_NationHonour = m_Domain.FindRecIndex(m_F_TailBeast, nationHonourRec);
        if (m_R_NationHonour == -1) {
            int[] tailBeastclos = new int[]{1, 1};
            m_Domain.CreateRecord(m_F_TailBeast, nationHonourRec, 999, true, true, tailBeastclos);
            m_R_NationHonour = m_Domain.FindRecIndex(m_F_TailBeast, nationHonourRec);
        }

        String lastWeekWinnerRec = "LastWeekWinnerRec";
        m_R_LastWeekWinner = m_Domain.FindRecIndex(m_F_TailBeast, lastWeekWinnerRec);
        if (m_R_LastWeekWinner == -1) {
            // Column layout matches the rows UpdateTailBeast builds and CopyThisToLastRec copies:
            // nation, name (width 3), weekly honour, clothing, level, display number, continued
            // flag.
            int[] tailBeastclos = new int[]{1, 3, 1, 1, 1, 1, 1};
            m_Domain.CreateRecord(m_F_TailBeast, lastWeekWinnerRec, 999, true, true, tailBeastclos);
            m_R_LastWeekWinner = m_Domain.FindRecIndex(m_F_TailBeast, lastWeekWinnerRec);
        }

        String thisWeekWinnerRec = "ThisWeekWinnerRec";
        m_R_ThisWeekWinner = m_Domain.FindRecIndex(m_F_TailBeast, thisWeekWinnerRec);
        if (m_R_ThisWeekWinner == -1) {
            int[] tailBeastclos = new int[]{1, 3, 1, 1, 1, 1, 1};
            m_Domain.CreateRecord(m_F_TailBeast, thisWeekWinnerRec, 999, true, false, tailBeastclos);
            m_R_ThisWeekWinner = m_Domain.FindRecIndex(m_F_TailBeast, thisWeekWinnerRec);
        }

        String otherRec = "otherRec";
        m_R_OtherRec = m_Domain.FindRecIndex(m_F_TailBeast, otherRec);
        if (m_R_OtherRec == -1) {
            int[] tailBeastclos = new int[]{1};
            m_Domain.CreateRecord(m_F_TailBeast, otherRec, 999, true, true, tailBeastclos);
            m_R_OtherRec = m_Domain.FindRecIndex(m_F_TailBeast, otherRec);
        }
        // Code throughout reads the counters by row index 0 to 2. With fewer rows the record is
        // cleared and rebuilt with three zero rows, so any partial counts are lost.
        if (m_Domain.GetRecordRows(m_F_TailBeast, m_R_OtherRec) < 3) {
            m_Domain.ClearRecord(m_F_TailBeast, m_R_OtherRec);
            VarList var = new VarList();
            var.AddInt(0);
            // The same one-value VarList is reused for all three inserts, giving rows 0, 1 and 2
            // each holding 0.
            m_Domain.AddRecordRows(m_F_TailBeast, m_R_OtherRec, 0, var);
            m_Domain.AddRecordRows(m_F_TailBeast, m_R_OtherRec, 1, var);
            m_Domain.AddRecordRows(m_F_TailBeast, m_R_OtherRec, 2, var);
        }


        /*##################注册心跳函数##########################*/
        m_Domain.DeclareHeart(HeartDefine.HEART_TAILBEAST_DETECT, this.getClass(), "H_TAILBEAST_DETECT");
        m_Domain.DeclareHeart(HeartDefine.HEART_TAILBEAST_ENTRY, this.getClass(), "H_TAILBEAST_ENTRY");
        m_Domain.DeclareHeart(HeartDefine.HEART_TAILBEAST_BCAST_HONOUR, this.getClass(), "H_TAILBEAST_BROADCAST_HONOUR");
        m_Domain.DeclareHeart(HeartDefine.HEART_TAILBEAST_BCAST_TAILINFO, this.getClass(), "H_TAILBEAST_BROADCAST_TAILINFO");
        m_Domain.DeclareHeart(HeartDefine.HEART_TAILBEAST_BCAST_HERALD, this.getClass(), "H_TAILBEAST_BROADCAST_HERALD");

        //加载配置文件
        LoadResource();


        //-----------------------------------------------------------------------------------
        //添加检测心跳，在下一个整点触发
        int now = m_Domain.GetGameWorldNow();
        int currHour = LogicTool.GetCurrHour(now);
        // now - currHour is the number of seconds already into the hour, so the delay is what
        // remains. At 2850 s into the hour, the check is armed for 750 s, that is 750000 ms.
        int diffSecond = 3600 - (now - currHour);
        m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_DETECT, diffSecond * 1000, 1);
    }

    /**
     * 心跳触发器，每小时检测一次活动是否开启
     *
     * @param fieldIndex
     * @param time
     * @param count
     */
    public static void H_TAILBEAST_DETECT(Integer fieldIndex, Long time, Integer count) {

        //循环触发
        m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_DETECT, 3600000, 1);

        //中途GM关闭心跳开关，不执行任何检测
        if (m_Domain.QueryInt(m_F_TailBeast, m_P_DetectSwitch) == DETECT_SWITCH_OFF) {
            // The loop was re-armed above before this check. Switching detection off skips the
            // work but keeps the hourly loop running, so turning the switch back on resumes it at
            // the next hour.
            return;
        }

        int now = m_Domain.GetGameWorldNow();
        int week = LogicTool.GetWeekDay(now);
        int zero = LogicTool.GetTaday(m_Domain);

        int oldSwitch = m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch);
        // Fractional hours since the day's start, so 20:30 gives 20.5. Both ends of the window are
        // inclusive.
        float diffHour = (now - zero) / (float) 3600;
        if (-1 != m_ActiveWeekDayList.indexOf(week) && diffHour >= m_ActiveDayTime && diffHour <= (m_ActiveDayTime + m_ActiveDuration)) {
            // Off with an entry already made: this window's round has ended early (TestActiveEnd)
            // and was settled. It is not opened again; the first check after the window resets.
            if (0 == oldSwitch && 0 != m_Domain.QueryInt(m_F_TailBeast, m_P_LastEntryGroupId)) {
                return;
            }
            // The switch is set on every in-window check. The start actions below only run on the
            // check that turns it from 0 to 1.
            m_Domain.SetInt(m_F_TailBeast, m_P_ActiveSwitch, 1);
            if (0 == oldSwitch) {
                // Entry begins one second later. The two broadcasts re-arm themselves every 60 s
                // while the switch is 1, so they stop on their own once a round ends.
                m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_ENTRY, 1000, 1);
                m_Domain.SysInfoByWorld(5, "TailStart", null);
                m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_HONOUR, 60000, 1);
                m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_TAILINFO, 60000, 1);
            }
        } else {
            //如果在活动开始前一小时内，则安排预告广播
            if (-1 != m_ActiveWeekDayList.indexOf(week) && diffHour >= (m_ActiveDayTime - 1) && diffHour <= (m_ActiveDayTime + m_ActiveDuration - 1)) {
                // Checks land on the hour, so with a start of 20 the 19:00 check falls in this
                // range and schedules the notice 55 minutes later, at 19:55.
                m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_HERALD, 55 * 60 * 1000, 1);
            }

            //每周清理攻防信息、国家荣誉和荣誉排行
            m_This.CleanOtherAndTop();

            //活动刚结束时，刷新村庄血量并结算胜负
            if (1 == oldSwitch) {
                // The switch was still 1, so the window closed without an early end. Village decay
                // is applied first so CalculateWinCount counts villages at their current HP.
                m_This.RefVillageHP();
                String bCastMsg = null;
                if (m_This.CalculateWinCount()) {
                    bCastMsg = "Tail_Title_007";
                } else {
                    bCastMsg = "Tail_Title_008";
                }
                m_Domain.SysInfoByWorld(5, bCastMsg, null);
            }

            // This reset runs on every out-of-window check, not just the one that settles. Zeroing
            // the last entry id here also ends the early-end guard before the next window.
            m_Domain.SetInt(m_F_TailBeast, m_P_ActiveSwitch, 0);
            m_Domain.SetInt(m_F_TailBeast, m_P_LastEntryGroupId, 0);
            m_Domain.ClearRecord(m_F_TailBeast, m_R_TailBeast);
        }
    }

    /**
     * 攻守成功，返回true
     *
     * @return
     */
    private boolean CalculateWinCount() {
        // Both counters are read before the survivor count so exactly one of them can be written
        // back incremented.
        int winCount = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 0, 0);
        int failCount = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 2, 0);
        int liveCount = 0;
        // Only groups that have entered have rows, so groups that never entered never count as
        // surviving.
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailBeast);
        for (int i = 0; i < rows; i++) {
            int villageHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 3);
            if (villageHP > 0) {
                liveCount++;
            }
        }

        boolean isWin = false;
        // At least five surviving villages is a win. With nine rows, 5 alive adds one to row 0,
        // while 4 alive adds one to row 2.
        if (liveCount >= 5) {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 0, 0, winCount + 1);
            isWin = true;
        } else {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 2, 0, failCount + 1);
        }

        return isWin;
    }

    /**
     * 尾兽进场例程
     * 按进场顺序表的时间间隔依次触发
     *
     * @param fieldIndex
     * @param time
     * @param count
     */
    public static void H_TAILBEAST_ENTRY(Integer fieldIndex, Long time, Integer count) {
        //如果活动没开启，不处理进场
        if (m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch) == 0) {
            // Returning without re-arming ends the entry chain once a round is off.
            return;
        }

        int lastGroup = m_Domain.QueryInt(m_F_TailBeast, m_P_LastEntryGroupId);
        // The next entry is always last + 1, and the chain stops at the first missing id. Entry
        // ids must therefore be consecutive from 1: with ids 1, 2 and 4, id 4 never enters.
        int newGroup = ++lastGroup;
        if (-1 == m_EntryIDList.indexOf(newGroup)) {
            return;
        }

        VarList lVar = new VarList();
        EntryOrder order = m_EntryOrderMap.get(newGroup);
        //由于一个进场ID，可能对应多个group
        for (Integer groupId : order.groupIds) {
            // A group that already has a row is skipped, so a group listed again does not reset
            // its HP.
            int index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_TailBeast, 0, groupId);
            if (-1 == index) {//如果不存在，则添加
                Integer initHP = m_TailInitHPMap.get(groupId);
                VarList rowdata = new VarList();
                rowdata.AddInt(groupId);
                rowdata.AddInt(initHP);
                // m_ShapeList is sorted at load, so index 0 is the smallest configured shape id.
                rowdata.AddInt(m_ShapeList.get(0));//获取第一形态ID
                rowdata.AddInt(m_VillageLiveTime);
                rowdata.AddInt(0);//执行加血次数0次
                // The refresh time starts at entry, so village decay is counted from this moment.
                rowdata.AddInt(m_Domain.GetGameWorldNow());//最后刷新HP时间

                m_Domain.AddRecordRows(m_F_TailBeast, m_R_TailBeast, -1, rowdata);

                VarList var = new VarList();
                var.AddInt(6);
                var.AddInt(groupId);
                var.AddInt(groupId);
                m_Domain.CustomByChannel(12, 329, var);
                // lVar collects only the newly added group ids. Its size picks the world notice
                // key below, and the ids go out as that notice's arguments.
                lVar.AddInt(groupId);
            }
        }

        String lang = null;
        switch (lVar.Size()) {
            case 1:
                lang = "Tail_Title_012";
                break;
            case 2:
                lang = "Tail_Title_013";
                break;
            case 3:
                lang = "Tail_Title_014";
                break;
        }
        m_Domain.SysInfoByWorld(3, lang, lVar);

        // Every entry pushes a full snapshot to the channel so clients see the new rows at once.
        m_This.SendTailBeastInfo(null);

        // Stored only after the rows are added, so the next firing continues from this entry.
        m_Domain.SetInt(m_F_TailBeast, m_P_LastEntryGroupId, newGroup);

        EntryOrder nextOrder = m_EntryOrderMap.get(newGroup + 1);
        if (null != nextOrder) {
            // EntryTime is taken as minutes. If entry 2 has time 10 and entry 3 has time 25, entry
            // 3 fires 15 minutes later, a delay of 900000 ms. The last entry has no successor, so
            // the chain ends there.
            int seqs = nextOrder.entryTime - order.entryTime;
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_ENTRY, seqs * 60 * 1000, 1);
        }
    }

    /**
     * 通知国家荣誉
     *
     * @param fieldIndex
     * @param time
     * @param count
     */
    public static void H_TAILBEAST_BROADCAST_HONOUR(Integer fieldIndex, Long time, Integer count) {
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_NationHonour);
        VarList var = new VarList();
        // Payload is the row count followed by one (nation, honour) pair per row. Two nations give
        // [2, n1, h1, n2, h2].
        var.AddInt(rows);
        for (int i = 0; i < rows; i++) {
            int nationId = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_NationHonour, i, 0);
            int honour = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_NationHonour, i, 1);
            var.AddInt(nationId);
            var.AddInt(honour);
        }

        m_Domain.CustomByChannel(12, 324, var);

        // Re-arms only while the round is on, so one last broadcast goes out on the first firing
        // after the switch drops to 0.
        if (m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch) == 1) {
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_HONOUR, 60000, 1);
        }
    }

    /**
     * 通知尾兽血量
     *
     * @param fieldIndex
     * @param time
     * @param count
     */
    public static void H_TAILBEAST_BROADCAST_TAILINFO(Integer fieldIndex, Long time, Integer count) {
        // Sends the same beast snapshot as the battle handlers, to the whole channel.
        m_This.SendTailBeastInfo(null);

        if (m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch) == 1) {
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_TAILINFO, 60000, 1);
        }
    }

    /**
     * 活动开始前的预告广播
     *
     * @param fieldIndex
     * @param time
     * @param count
     */
    public static void H_TAILBEAST_BROADCAST_HERALD(Integer fieldIndex, Long time, Integer count) {
        // A one-shot notice. Nothing re-arms it; the hourly check schedules it again when due.
        m_Domain.SysInfoByWorld(5, "TailStartFront", null);
    }

    @Override
    public void DomainMessage(IDomain domain, int type, String from, VarList message) {
        // Only types 68, 69 and 71 require an active round. The others, including the query and GM
        // types, run at any time.
        switch (type) {
            case 67://获取上期英雄信息
            {
                // Besides answering, this handler performs the weekly hero rollover, which happens
                // only when someone queries.
                GetWinnerInfo(message);
                return;
            }
            case 68://结算对战结果
            {
                //如果当前不是活动时间，就不处理以下消息
                if (0 == m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch)) {
                    return;
                }

                // Index 3 is the player name in the eight-value layout UpdateTailBeast reads.
                String selfName = message.StringValue(3);

                // Decay is applied first. TestActiveEnd runs only if some village reached 0 during
                // this refresh, because of short-circuit evaluation. When the round ends, the
                // damage in this message is dropped along with the beast rows.
                if (RefVillageHP() && TestActiveEnd()) {
                    m_Domain.ClearRecord(m_F_TailBeast, m_R_TailBeast);
                    return;
                }
                // A shape change needs a channel-wide snapshot. Otherwise only the sender is
                // refreshed.
                if (UpdateTailBeast(message)) {
                    SendTailBeastInfo(null);
                } else {
                    SendTailBeastInfo(selfName);
                }
                // Nation honour goes only to the sender here. Others receive it from the minute
                // broadcast.
                SendNationHonour(selfName);
                break;
            }
            case 69://增加村庄血量
            {
                //如果当前不是活动时间，就不处理以下消息
                if (0 == m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch)) {
                    return;
                }

                //如果活动结束了，就清空尾兽数据
                if (RefVillageHP() && TestActiveEnd()) {
                    m_Domain.ClearRecord(m_F_TailBeast, m_R_TailBeast);
                    return;
                }

                AddVillageHP(message);
                break;
            }
            case 70: {
                GetSelfTopRank(message);
                break;
            }
            case 71: {
                //如果当前不是活动时间，就不处理以下消息
                if (0 == m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch)) {
                    return;
                }

                // Type 78 below calls the same update without this gate.
                UpdateTopRank(message);
                break;
            }
            case 72: {
                QueryTopRank(message);
                break;
            }
            case 73: {
                // No switch check here, but decay and the end test still run before the sender
                // gets the snapshot.
                if (RefVillageHP() && TestActiveEnd()) {
                    m_Domain.ClearRecord(m_F_TailBeast, m_R_TailBeast);
                    return;
                }

                String selfName = message.StringValue(0);
                SendTailBeastInfo(selfName);
                break;
            }
            case 74: {
                String name = message.StringValue(0);
                // An unranked player gets 0 (-1 + 1); a ranked one gets their 1-based rank. The
                // same message then goes to QuerySelfRank, which reads the name at index 0.
                int rindex = m_Domain.FindRecordString(m_F_TailBeast, m_R_TailTopRank, 0, name);
                VarList var = new VarList();
                var.AddInt(rindex + 1);
                m_Domain.CommandByPlayerName(name, 334, var);

                QuerySelfRank(message);
                break;
            }
            case 76: {
                int nation = message.IntValue(0);
                int addHonour = message.IntValue(1);
                String player = message.StringValue(2);

                // Adds nation honour directly, outside battle settlement and regardless of the
                // switch.
                UpdateNationHonour(nation, addHonour);
                SendNationHonour(player);
                break;
            }
            case 77: {
                GMSetTailHP(message);
                break;
            }
            case 78: {
                UpdateTopRank(message);
                break;
            }
            case 79: {
                GMSetHero(message);
                break;
            }
            case 80: {
                GMStartActive(message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 发送上期英雄
     *
     * @param msg
     */
    private void GetWinnerInfo(VarList msg) {
        String player = msg.StringValue(0);
        int type = msg.IntValue(1);

        // WinnerUpdateTime starts at 0, so the first query after creation always rolls over.
        int updateTime = m_Domain.QueryInt(m_F_TailBeast, m_P_WinnerUpdateTime);
        int now = m_Domain.GetGameWorldNow();

        //距上次更新已满一周，先把本周英雄转为上期英雄
        if (now - updateTime >= (60 * 60 * 24 * 7)) {
            // The stored time is the Sunday LogicTool reports for now, so the next rollover needs
            // seven days past that point.
            int lastSundayZero = LogicTool.GetWeekSunday(now);
            m_Domain.SetInt(m_F_TailBeast, m_P_WinnerUpdateTime, lastSundayZero);

            // Last week's heroes are always cleared. They are refilled only when this week's win
            // count reaches m_RewardMinWinDays, so a weak week leaves the table empty.
            m_Domain.ClearRecord(m_F_TailBeast, m_R_LastWeekWinner);
            int winDays = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 0, 0);
            if (winDays >= m_RewardMinWinDays)
                CopyThisToLastRec();

            // This week's table starts empty after each rollover, whether or not it was copied.
            m_Domain.ClearRecord(m_F_TailBeast, m_R_ThisWeekWinner);
        }

        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_LastWeekWinner);
        VarList var = new VarList();
        var.AddInt(rows);

        // Base replies send nation, name, clothing (column 3) and level (column 4) per row. Detail
        // replies add display number (column 5) and the continued flag (column 6). Column 2 honour
        // is not sent, and any other type sends nothing.
        if (WINNER_QUERY_TYPE_BASE == type) {
            for (int i = 0; i < rows; i++) {
                int nationID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 0);
                String winnerName = m_Domain.QueryRecordString(m_F_TailBeast, m_R_LastWeekWinner, i, 1);
                int clothing = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 3);
                int level = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 4);

                var.AddInt(nationID);
                var.AddString(winnerName);
                var.AddInt(clothing);
                var.AddInt(level);
            }
            m_Domain.CustomByPlayerName(player, 323, var);
        } else if (WINNER_QUERY_TYPE_DETAIL == type) {
            for (int i = 0; i < rows; i++) {
                int nationID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 0);
                String winnerName = m_Domain.QueryRecordString(m_F_TailBeast, m_R_LastWeekWinner, i, 1);
                int clothing = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 3);
                int level = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 4);

                int desc = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 5);
                int isContinue = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_LastWeekWinner, i, 6);

                var.AddInt(nationID);
                var.AddString(winnerName);
                var.AddInt(clothing);
                var.AddInt(level);

                var.AddInt(desc);
                var.AddInt(isContinue);
            }
            m_Domain.CustomByPlayerName(player, 326, var);
        }
    }

    /**
     * 距上次清理已满一周时，清理攻防信息、国家荣誉和荣誉排行
     */
    private final void CleanOtherAndTop() {
        // Called from every out-of-window detect check. Once seven days have passed since the
        // stored Monday, it resets all three counters, nation honour and the ranking, then stores
        // this week's Monday.
        int updateTime = m_Domain.QueryInt(m_F_TailBeast, m_P_CountUpdateTime);
        int now = m_Domain.GetGameWorldNow();

        if (now - updateTime >= (60 * 60 * 24 * 7)) {
            int monday = LogicTool.GetWeekMonday(now);
            m_Domain.SetInt(m_F_TailBeast, m_P_CountUpdateTime, monday);

            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 0, 0, 0);
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 1, 0, 0);
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 2, 0, 0);
            m_Domain.ClearRecord(m_F_TailBeast, m_R_NationHonour);
            m_Domain.ClearRecord(m_F_TailBeast, m_R_TailTopRank);
        }
    }

    /**
     * 复制本周英雄到上期英雄表，并随机分配显示编号
     */
    private final void CopyThisToLastRec() {
        // Shuffling before the copy gives each copied hero a distinct random number from 1 to 5.
        // The shared list stays shuffled, which is harmless because order only matters here.
        Collections.shuffle(m_HeroCallList);

        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_ThisWeekWinner);
        // With more than five hero rows, nothing is copied at all.
        if (rows > m_HeroCallList.size()) {
            return;
        }

        // One VarList is cleared and refilled for each row.
        VarList rowdata = new VarList();
        for (int i = 0; i < rows; i++) {
            int nationID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, i, 0);
            String name = m_Domain.QueryRecordString(m_F_TailBeast, m_R_ThisWeekWinner, i, 1);
            int honour = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, i, 2);
            int clothing = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, i, 3);
            int level = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, i, 4);
            int isContinue = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, i, 6);

            rowdata.Clear();
            rowdata.AddInt(nationID);
            rowdata.AddString(name);
            rowdata.AddInt(honour);
            rowdata.AddInt(clothing);
            rowdata.AddInt(level);
            // Replaces the 0 placeholder UpdateTailBeast stores in column 5.
            rowdata.AddInt(m_HeroCallList.get(i));

            rowdata.AddInt(isContinue);

            m_Domain.AddRecordRows(m_F_TailBeast, m_R_LastWeekWinner, -1, rowdata);
        }
    }

    /**
     * 结算对尾兽造成的伤害，返回是否需要全服广播尾兽信息
     */
    private boolean UpdateTailBeast(VarList msg) {
        // Only an eight-value message is settled. Any other size changes nothing, and the caller
        // then refreshes only the sender.
        if (8 != msg.Size()) {
            return false;
        }

        int groupId = msg.IntValue(0);
        int allDamage = msg.IntValue(1);
        int addHonour = msg.IntValue(2);
        String player = msg.StringValue(3);
        int nation = msg.IntValue(4);
        int clothing = msg.IntValue(5);
        int level = msg.IntValue(6);
        int selfWeekHonour = msg.IntValue(7);
        int index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_TailBeast, 0, groupId);

        if (-1 == index) {
            return false;
        }

        int oldCount = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, index, 1);
        // A beast already at 0 ignores further hits. Nation honour and the hero table are then not
        // updated either.
        if (0 == oldCount) {
            return false;
        }

        int tailHP = oldCount - allDamage;
        // The result is clamped at zero: 300 HP hit for 450 gives 0.
        tailHP = tailHP < 0 ? 0 : tailHP;
        m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 1, tailHP);

        boolean isWorldSend = false;
        // A kill counts into row 1 of the counters before TestActiveEnd checks whether every group
        // has finished.
        if (0 == tailHP) {
            //死亡后，播放死亡动画
            VarList var = new VarList();
            var.AddInt(8);
            var.AddInt(groupId);
            m_Domain.CustomByChannel(12, 329, var);
            var = new VarList();
            var.AddInt(groupId);
            m_Domain.SysInfoByWorld(3, "Tail_Title_015", var);
            int killCount = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 1, 0);
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_OtherRec, 1, 0, killCount + 1);

            if (TestActiveEnd()) //如果活动已经结束
                isWorldSend = false;

        }

        //检查形态更新
        int shapeID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, index, 2);
        int nextShapeID = shapeID + 1;
        ShapeGroup nextShape = m_GroupMap.get(groupId).shapeMap.get(nextShapeID);
        if (null != nextShape && tailHP <= nextShape.remainCount) {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 2, nextShapeID);
            VarList var = new VarList();
            var.AddInt(7);
            var.AddInt(groupId);
            m_Domain.CustomByChannel(12, 329, var);

            var = new VarList();
            var.AddInt(groupId);
            m_Domain.SysInfoByWorld(3, "Tail_Title_017", var);

            isWorldSend = true;
        }

        //同时更新所属国家荣誉
        UpdateNationHonour(nation, addHonour);

        //周荣誉达到英雄门槛时，更新本国本周英雄
        if (selfWeekHonour >= m_HeroMinHonour) {
            // The continued flag is 1 only when the sender was last week's hero for the same
            // nation. equals(null) is false when there was none.
            int oldIndex = m_Domain.FindRecordInt(m_F_TailBeast, m_R_LastWeekWinner, 0, nation);
            String oldWinner = null;
            if (-1 != oldIndex) {
                oldWinner = m_Domain.QueryRecordString(m_F_TailBeast, m_R_LastWeekWinner, oldIndex, 1);
            }

            int isContinue = player.equals(oldWinner) ? 1 : 0;
            //国家ID | 玩家名字 | 周荣誉 | 装备 | 等级 | 显示编号 | 是否连任
            VarList var = new VarList();
            var.AddInt(nation);
            var.AddString(player);
            var.AddInt(selfWeekHonour);
            var.AddInt(clothing);
            var.AddInt(level);
            // Display number placeholder, assigned later by CopyThisToLastRec.
            var.AddInt(0);

            var.AddInt(isContinue);
            // One row per nation. It is replaced only by strictly higher weekly honour, so a tie
            // keeps the earlier holder. Replacement removes and appends, which changes row order.
            index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, 0, nation);
            if (-1 != index) {
                int oldWeekHonour = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_ThisWeekWinner, index, 2);
                if (selfWeekHonour > oldWeekHonour) {
                    m_Domain.RemoveRecordRows(m_F_TailBeast, m_R_ThisWeekWinner, index);
                    m_Domain.AddRecordRows(m_F_TailBeast, m_R_ThisWeekWinner, -1, var);
                }
            } else {
                m_Domain.AddRecordRows(m_F_TailBeast, m_R_ThisWeekWinner, -1, var);
            }
        }
        return isWorldSend;
    }

    /**
     * 增加村庄血量
     *
     * @param msg
     */
    private void AddVillageHP(VarList msg) {
        int groupId = msg.IntValue(0);
        int addHP = msg.IntValue(1);
        String player = msg.StringValue(2);

        int index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_TailBeast, 0, groupId);
        if (-1 == index) {
            return;
        }

        // The count rises on every message that finds the row, including heals that hit the cap.
        int incTimes = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, index, 4);
        m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 4, incTimes + 1);//加血次数加一

        int oldHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, index, 3);
        int newHP = oldHP + addHP;

        // Healing is capped at m_VillageLiveTime: 550 + 100 with a cap of 600 gives 600. Column 5
        // is not touched, so decay continues from the previous refresh time.
        newHP = newHP > m_VillageLiveTime ? m_VillageLiveTime : newHP;

        m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 3, newHP);

        SendTailBeastInfo(null);
    }

    /**
     * 获取自己在荣誉排行榜中的位置
     *
     * @param msg
     */
    private void GetSelfTopRank(VarList msg) {
        int cmdIndex = msg.IntValue(0);
        String name = msg.StringValue(1);
        // The rank sent here is 0-based, unlike the 1-based value type 74 sends. An unranked name
        // gets no reply.
        int index = m_Domain.FindRecordString(m_F_TailBeast, m_R_TailTopRank, 0, name);
        if (-1 == index) {
            return;
        }

        // The incoming message is reused as the reply.
        msg.Clear();
        msg.AddInt(index);
        m_Domain.CommandByPlayerName(name, cmdIndex, msg);
    }

    /**
     * 击败后 更新玩家荣誉排行
     *
     * @param msg
     */
    private void UpdateTopRank(VarList msg) {

        // The whole message is inserted as the row, so its layout must match TailTopRec: name,
        // level, sex, nation, weekly honour, total honour.
        String name = msg.StringValue(0);
        int weekHonour = msg.IntValue(4);
        int allHonour = msg.IntValue(5);

        //给玩家加荣誉排行，检查前500
        int index = m_Domain.FindRecordString(m_F_TailBeast, m_R_TailTopRank, 0, name);
        // The player's old row is removed first. If the table was full, this leaves 499 rows, so a
        // player already listed always requalifies.
        if (index != -1) {
            m_Domain.RemoveRecordRows(m_F_TailBeast, m_R_TailTopRank, index);
        }

        int rindex = -1;

        VarList var = new VarList();
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailTopRank);
        // Order is weekly honour descending, then total honour descending, so row 499 is the
        // weakest entry.
        if (rows >= MAX_TOP) {
            int oldAllH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, LAST_INDEX, 5);
            int oldWeekH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, LAST_INDEX, 4);
            //荣誉低于最后一名，不进入排行
            if (weekHonour < oldWeekH || (weekHonour == oldWeekH && allHonour < oldAllH)) {
                var.AddInt(0);
                m_Domain.CommandByPlayerName(name, 334, var);
                return;
            } else {
                //荣誉比最后一名高，则移除最后一名
                m_Domain.RemoveRecordRows(m_F_TailBeast, m_R_TailTopRank, LAST_INDEX);
            }
        }

        rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailTopRank);
        for (int i = 0; i < rows; i++) {
            int oldAllH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 5);
            int oldWeekH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 4);
            // Insertion goes before the first row the player strictly beats, so equal entries stay
            // ahead. With rows 90/500, 80/300 and 70/100, the entry 80/400 lands at index 1 and
            // reports rank 2. If no row is beaten, rindex stays -1 and the row is appended.
            if (weekHonour > oldWeekH || (weekHonour == oldWeekH && allHonour > oldAllH)) {
                rindex = i;
                break;
            }
        }

        m_Domain.AddRecordRows(m_F_TailBeast, m_R_TailTopRank, rindex, msg);

        //通知玩家自己当前的排名
        var.AddInt(rindex + 1);
        m_Domain.CommandByPlayerName(name, 334, var);
    }

    /**
     * GM设置上期英雄
     *
     * @param msg
     */
    private void GMSetHero(VarList msg) {
        //如果已存在，先移除
        String name = msg.StringValue(1);
        // Matches on the name in column 1. The message must carry the full seven-column hero row,
        // and the same name is replaced rather than duplicated.
        int index = m_Domain.FindRecordString(m_F_TailBeast, m_R_LastWeekWinner, 1, name);
        if (-1 != index) {
            m_Domain.RemoveRecordRows(m_F_TailBeast, m_R_LastWeekWinner, index);
        }
        m_Domain.AddRecordRows(m_F_TailBeast, m_R_LastWeekWinner, -1, msg);
    }

    /**
     * GM指令调用，启动活动开关
     *
     * @param msg
     */
    private void GMStartActive(VarList msg) {
        // The pending detect timer is removed before re-arming so two hourly loops never run at
        // once.
        m_Domain.RemoveHeart(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_DETECT);

        //重新添加检测心跳，在下一个整点触发
        int now = m_Domain.GetGameWorldNow();
        int currHour = LogicTool.GetCurrHour(now);
        int diffSecond = 3600 - (now - currHour);
        m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_DETECT, diffSecond * 1000, 1);

        // When the round is already on, only the detect timer is reset. The next check that falls
        // outside the configured window will settle and reset this round.
        int oldSwitch = m_Domain.QueryInt(m_F_TailBeast, m_P_ActiveSwitch);
        m_Domain.SetInt(m_F_TailBeast, m_P_ActiveSwitch, 1);

        if (0 == oldSwitch) {
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_ENTRY, 1000, 1);
            m_Domain.SysInfoByWorld(5, "TailStart", null);
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_HONOUR, 60000, 1);
            m_Domain.AddHeartBeatCount(m_F_TailBeast, HeartDefine.HEART_TAILBEAST_BCAST_TAILINFO, 60000, 1);
        }
    }

    //------------------------中转 Method------------------------------------------------------
    public void OnSetProp(VarList msg) {
        // A generic setter by field and property name. Type codes 3, 1 and 2 map to string, int
        // and float, and a non-numeric value for the numeric types throws NumberFormatException.
        String field = msg.StringValue(0);
        String prop = msg.StringValue(1);
        String value = msg.StringValue(2);

        int fieldIndex = m_Domain.FindField(field);
        if (fieldIndex == -1) {
            return;
        }

        int propIndex = m_Domain.FindPropertyIndex(fieldIndex, prop);
        if (propIndex == -1) {
            return;
        }

        int type = m_Domain.GetPropertyType(fieldIndex, propIndex);
        if (type == 3) {
            m_Domain.SetString(fieldIndex, propIndex, value);
        } else if (type == 1) {
            m_Domain.SetInt(fieldIndex, propIndex, Integer.valueOf(value));
        } else if (type == 2) {
            m_Domain.SetFloat(fieldIndex, propIndex, Float.valueOf(value));
        }
    }

    //参数：[field] [rec] [row] [clo] [val]
    void OnSetRecValue(VarList msg) {
        String field = msg.StringValue(0);
        String rec = msg.StringValue(1);
        int row = msg.IntValue(2);
        int clo = msg.IntValue(3);
        String value = msg.StringValue(4);

        int fieldindex = m_Domain.FindField(field);
        if (fieldindex == -1) {
            return;
        }

        int recindex = m_Domain.FindRecIndex(fieldindex, rec);
        if (recindex == -1) {
            return;
        }

        // Row and column must already exist; an out-of-range index is ignored rather than growing
        // the record.
        int rows = m_Domain.GetRecordRows(fieldindex, recindex);
        if (rows <= row) {
            return;
        }

        int clos = m_Domain.GetRecordClos(fieldindex, recindex);

        if (clos <= clo) {
            return;
        }

        switch (m_Domain.GetRecordCloType(fieldindex, recindex, clo)) {
            case 1:
                m_Domain.SetRecordInt(fieldindex, recindex, row, clo, Integer.valueOf(value));
                break;
            case 2:
                m_Domain.SetRecordFloat(fieldindex, recindex, row, clo, Float.valueOf(value));
                break;
            case 3:
                m_Domain.SetRecordString(fieldindex, recindex, row, clo, value);
                break;
            default:
                break;

        }
    }

    //------------------------inner method------------------------------------------------------

    /**
     * 分页查询尾兽荣誉排行榜
     */
    private void QueryTopRank(VarList msg) {
        int type = msg.IntValue(0);
        int pageIndex = msg.IntValue(1);
        String name = msg.StringValue(2);

        int rowCount = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailTopRank);
        // An empty ranking replies with page count 0, page 0 and size 0 on code 328, whatever type
        // was asked.
        if (0 == rowCount) {
            VarList var = new VarList();
            var.AddInt(0);
            var.AddInt(0);
            var.AddInt(0);
            m_Domain.CustomByPlayerName(name, 328, var);
            return;
        }
        // An out-of-range page gets no reply. 31 rows give 3 pages, so page 3 is rejected.
        int pageCount = (int) Math.ceil(rowCount / (double) PAGE_SIZE);
        if (pageIndex < 0 || pageIndex >= pageCount) {
            return;
        }

        int startIndex = pageIndex * PAGE_SIZE;
        // The last page is clamped. With 31 rows, page 2 starts at 30 and its end of 44 drops to
        // 30, for a page size of 1.
        int endIndex = (pageIndex + 1) * PAGE_SIZE - 1;
        endIndex = endIndex >= rowCount ? rowCount - 1 : endIndex;
        int pageSize = endIndex - startIndex + 1;

        VarList var = new VarList();
        var.AddInt(pageCount);
        var.AddInt(pageIndex);
        var.AddInt(pageSize);
        for (int i = startIndex; i <= endIndex; i++) {
            String player = m_Domain.QueryRecordString(m_F_TailBeast, m_R_TailTopRank, i, 0);
            int lev = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 1);
            int sex = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 2);
            int nation = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 3);
            int weekH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 4);
            int allH = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailTopRank, i, 5);
            var.AddString(player);
            var.AddInt(weekH);
            // Base queries send name and weekly honour. Full queries add level, sex, nation and
            // total honour, and the two types go out on different reply codes.
            if (TOP_QUERY_TYPE_FULL == type) {
                var.AddInt(lev);
                var.AddInt(sex);
                var.AddInt(nation);
                var.AddInt(allH);
            }
        }

        if (TOP_QUERY_TYPE_FULL == type)
            m_Domain.CustomByPlayerName(name, 328, var);
        else
            m_Domain.CustomByPlayerName(name, 346, var);
    }

    /**
     * 按时间衰减村庄血量，返回是否有村庄血量降为0
     *
     * @return
     */
    private boolean RefVillageHP() {
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailBeast);
        int now = m_Domain.GetGameWorldNow();
        boolean isDead = false;
        for (int i = 0; i < rows; i++) {
            int groupID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 0);
            int tailHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 1);

            int oldHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 3);
            // Decay stops for a group whose beast or village is at 0.
            if (0 == tailHP || 0 == oldHP) {
                continue;
            }

            int refTime = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 5);
            // Village HP falls by m_VillageHPDecUnit for every full 3 seconds since the last
            // refresh time in column 5. With 10 s elapsed and a unit of 2, that is 3 steps, so 6.
            // Column 5 only moves when something was subtracted, and only by the full steps
            // counted, so the seconds left over (1 s here) count towards the next step.
            int decHP = ((now - refTime) / m_VillageHPDecSeqs) * m_VillageHPDecUnit;
            // Under 3 s elapsed, or a decay unit of 0, gives no step. Nothing is written, so the
            // refresh time keeps accruing.
            if (0 == decHP) {
                continue;
            }

            int nowHp = oldHP - decHP;//更新最新HP
            nowHp = nowHp < 0 ? 0 : nowHp;

            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, i, 3, nowHp);
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, i, 5, now - (now - refTime) % m_VillageHPDecSeqs);

            // The branches are checked in order, so one refresh sends at most one notice per row.
            // A threshold notice fires only when HP moves from above to at or below it.
            int HP1 = m_VillageStateMap.get(1);
            int HP2 = m_VillageStateMap.get(2);

            VarList var = new VarList();
            var.AddInt(groupID);

            if (0 == nowHp) {
                // Inserting at index 0 puts the notice kind ahead of the group id already in var.
                var.AddInt(0, 5);
                m_Domain.CustomByChannel(12, 329, var);
                // A village reaching zero pushes a full snapshot to the channel.
                m_This.SendTailBeastInfo(null);
                isDead = true;
            } else if (oldHP > HP1 && nowHp <= HP1) {
                var.AddInt(0, 3);
                m_Domain.CustomByChannel(12, 329, var);
            } else if (oldHP > HP2 && nowHp <= HP2) {
                var.AddInt(0, 4);
                m_Domain.CustomByChannel(12, 329, var);
            }
        }
        // True only if some village reached 0 during this call. Villages already at 0 were skipped
        // and do not count.
        return isDead;
    }

    /**
     * 前端，点击查询个人排名
     *
     * @param msg
     */
    private void QuerySelfRank(VarList msg) {
        String selfName = msg.StringValue(0);
        int index = m_Domain.FindRecordString(m_F_TailBeast, m_R_TailTopRank, 0, selfName);
        int pageIndex = 0;
        if (-1 == index) {
            pageIndex = 0;
        } else {
            // The page holding the row: index 31 gives 31 / 15 = page 2. An unranked player sees
            // page 0.
            pageIndex = (index) / PAGE_SIZE;
        }

        // Inserting the page and then the type at the front gives [type, page, name, ...], the
        // layout QueryTopRank reads.
        msg.AddInt(0, pageIndex);
        msg.AddInt(0, TOP_QUERY_TYPE_FULL);
        QueryTopRank(msg);
    }

    /**
     * 查询攻防信息
     *
     * @param msg
     */
    private void QueryWeekResult(VarList msg) {
        String player = msg.StringValue(0);
        // Replies with win count, fail count and kill count, in that order.
        int winDays = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 0, 0);
        int failDays = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 2, 0);
        int killCount = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_OtherRec, 1, 0);
        VarList var = new VarList();
        var.AddInt(winDays);
        var.AddInt(failDays);
        var.AddInt(killCount);

        m_Domain.CustomByPlayerName(player, 330, var);
    }

    /**
     * 更新国家荣誉
     *
     * @param nation
     * @param addHonour
     */
    private void UpdateNationHonour(int nation, int addHonour) {
        // One row per nation, created by its first contribution. A negative addHonour lowers the
        // total.
        int index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_NationHonour, 0, nation);
        if (-1 == index) {
            VarList var = new VarList();
            var.AddInt(nation);
            var.AddInt(addHonour);
            m_Domain.AddRecordRows(m_F_TailBeast, m_R_NationHonour, -1, var);
        } else {
            int oldHonour = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_NationHonour, index, 1);
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_NationHonour, index, 1, oldHonour + addHonour);
        }
    }

    /**
     * 设置尾兽属性
     *
     * @param msg
     */
    private void GMSetTailHP(VarList msg) {
        int groupID = msg.IntValue(0);
        String param = msg.StringValue(1);
        int val = msg.IntValue(2);

        int index = m_Domain.FindRecordInt(m_F_TailBeast, m_R_TailBeast, 0, groupID);

        if (-1 == index) {
            return;
        }

        // "HP" sets column 1, "ItemUseCount" column 4 and "VillageHP" column 3; any other name is
        // ignored. No snapshot is sent, so clients see the change at the next broadcast.
        if (param.equals("HP")) {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 1, val);
        } else if (param.equals("ItemUseCount")) {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 4, val);
        } else if (param.equals("VillageHP")) {
            m_Domain.SetRecordInt(m_F_TailBeast, m_R_TailBeast, index, 3, val);
        }
    }

    /**
     * 发送尾兽信息
     */
    private void SendTailBeastInfo(String player) {
        VarList var = new VarList();
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailBeast);
        // Payload is the row count, then group id, beast HP, shape id and village HP per row.
        // Columns 4 and 5 are not sent.
        var.AddInt(rows);
        for (int i = 0; i < rows; i++) {
            int groupId = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 0);
            int remains = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 1);
            int shapeID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 2);
            int villageHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 3);
            var.AddInt(groupId);
            var.AddInt(remains);
            var.AddInt(shapeID);
            var.AddInt(villageHP);
        }

        if (null != player) {
            m_Domain.CustomByPlayerName(player, 322, var);
        } else {
            m_Domain.CustomByChannel(12, 322, var);
        }
    }

    /**
     * 跟随尾兽信息更新时 更新国家荣誉
     */
    private void SendNationHonour(String player) {
        int count = 0;
        VarList var = new VarList();
        count = m_Domain.GetRecordRows(m_F_TailBeast, m_R_NationHonour);
        for (int i = 0; i < count; i++) {
            int nationID = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_NationHonour, i, 0);
            int honour = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_NationHonour, i, 1);
            var.AddInt(nationID);
            var.AddInt(honour);
        }
        //在开头插入行数
        var.AddInt(0, count);

        if (null != player) {
            m_Domain.CustomByPlayerName(player, 324, var);
        } else {
            m_Domain.CustomByChannel(12, 324, var);
        }

    }

    /**
     * 判定是否9组的村庄或尾兽都已结束，是则关闭活动并结算
     *
     * @return
     */
    private boolean TestActiveEnd() {
        int rows = m_Domain.GetRecordRows(m_F_TailBeast, m_R_TailBeast);
        int endCount = 0;
        for (int i = 0; i < rows; i++) {
            int villageHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 3);
            int tailHP = m_Domain.QueryRecordInt(m_F_TailBeast, m_R_TailBeast, i, 1);
            // A row counts as finished when either its village or its beast is at 0.
            endCount += (0 != villageHP && 0 != tailHP) ? 0 : 1;
        }

        //9组全部结束，尾兽活动结束
        if (9 == endCount) {
            // The last entry id is left nonzero, which makes the detect check keep this window
            // closed. Callers clear the beast record when this returns true.
            m_Domain.SetInt(m_F_TailBeast, m_P_ActiveSwitch, 0);

            String bCastMsg = null;
            if (m_This.CalculateWinCount()) {
                bCastMsg = "Tail_Title_007";
            } else {
                bCastMsg = "Tail_Title_008";
            }
            m_Domain.SysInfoByWorld(5, bCastMsg, null);
            return true;
        }

        return false;
    }

    //----------------反序列化方法------------------------------------------------------------
    private void LoadResource() {
        //TailBeastGroup.ini
        String workPath = m_Domain.GetWorkPath();
        String path = workPath + "/Resource/tailbeast/TailBeastGroup.ini";
        Ini groupIni = new Ini(path);
        if (!groupIni.LoadIniFile()) {
            m_Domain.Trace("TailBeastGroup.ini load err!");
            return;
        }
        int secCount = groupIni.GetSectionCount();
        for (int i = 0; i < secCount; i++) {
            int groupId = Integer.valueOf(groupIni.GetSectionName(i));
            // Entries are "threshold:shapeId" pairs separated by "|". "5000:1|3000:2" gives shape
            // 1 at 5000 and shape 2 at 3000. A missing key yields "", which fails to parse and
            // throws NumberFormatException.
            String shapeCondition = groupIni.GetKeyValue(i, "ChangeShapeCondition", "");
            String[] shapeArr = shapeCondition.split("\\|");
            TailBeastGroup group = new TailBeastGroup();
            for (String shapeStr : shapeArr) {
                String[] shapeSubArr = shapeStr.split(":");
                int count = Integer.valueOf(shapeSubArr[0]);
                int shapeID = Integer.valueOf(shapeSubArr[1]);

                ShapeGroup sg = new ShapeGroup();
                sg.remainCount = count;

                group.shapeMap.put(shapeID, sg);
            }
            m_GroupMap.put(groupId, group);
        }

        //最小形态ID对应的剩余数作为尾兽初始HP
        m_TailInitHPMap = new HashMap<>();
        for (Map.Entry<Integer, TailBeastGroup> entry : m_GroupMap.entrySet()) {
            TailBeastGroup group = entry.getValue();
            Integer[] groupIdArr = new Integer[group.shapeMap.size()];
            group.shapeMap.keySet().toArray(groupIdArr);
            Arrays.sort(groupIdArr);
            // The lowest shape id's threshold is the starting HP, so the example above starts at
            // 5000.
            m_TailInitHPMap.put(entry.getKey(), group.shapeMap.get(groupIdArr[0]).remainCount);
        }

        //ShapeList.ini
        path = workPath + "/Resource/tailbeast/ShapeList.ini";
        Ini shapeIni = new Ini(path);
        if (!shapeIni.LoadIniFile()) {
            m_Domain.Trace("ShapeList.ini load err!");
            return;
        }
        secCount = shapeIni.GetSectionCount();
        for (int i = 0; i < secCount; i++) {
            // A missing ID key is stored as -1. Sorting makes index 0 the smallest id, which the
            // entry handler uses as the first shape.
            m_ShapeList.add(Integer.valueOf(shapeIni.GetKeyValue(i, "ID", "-1")));
        }
        Collections.sort(m_ShapeList);

        //TailBeastList
        path = workPath + "/Resource/tailbeast/TailBeastList.ini";
        Ini tailIni = new Ini(path);
        if (!tailIni.LoadIniFile()) {
            m_Domain.Trace("TailBeastList.ini load err!");
            return;
        }

        secCount = tailIni.GetSectionCount();
        for (int i = 0; i < secCount; i++) {
            String tailCfgId = tailIni.GetSectionName(i);
            int shapeID = Integer.valueOf(tailIni.GetKeyValue(i, "ShapeID", "0"));
            int diffLevel = Integer.valueOf(tailIni.GetKeyValue(i, "DiffLevel", "0"));
            int honour = Integer.valueOf(tailIni.GetKeyValue(i, "Honour", "0"));
            int groupID = Integer.valueOf(tailIni.GetKeyValue(i, "GroupID", "0"));

            TailBeastInfo tailObj = new TailBeastInfo();
            tailObj.configID = tailCfgId;
            tailObj.shapeId = shapeID;
            tailObj.diffLevel = diffLevel;
            tailObj.honour = honour;
            tailObj.groupId = groupID;

            // Each GroupID and ShapeID pair must already exist in TailBeastGroup.ini, since both
            // map lookups are dereferenced.
            m_GroupMap.get(groupID).shapeMap.get(shapeID).diffLevelMap.put(diffLevel, tailObj);
        }

        //EntryOrder.ini
        path = workPath + "/Resource/tailbeast/EntryOrder.ini";
        Ini entryOrderIni = new Ini(path);
        if (!entryOrderIni.LoadIniFile()) {
            m_Domain.Trace("EntryOrder.ini load err!");
            return;
        }
        secCount = entryOrderIni.GetSectionCount();
        for (int i = 0; i < secCount; i++) {
            int entryId = Integer.valueOf(entryOrderIni.GetSectionName(i));
            // EntryTime has no usable default, since "" fails to parse, so every section needs it.
            // GroupID lists ids separated by ";": "1;2;3" enters three groups at once.
            int entryTime = Integer.valueOf(entryOrderIni.GetKeyValue(i, "EntryTime", ""));
            String groupIds = entryOrderIni.GetKeyValue(i, "GroupID", "");
            ArrayList<Integer> list = new ArrayList<>();
            String[] idArr = groupIds.split(";");
            for (String id : idArr) {
                list.add(Integer.valueOf(id));
            }

            EntryOrder order = new EntryOrder();
            order.orderId = entryId;
            order.entryTime = entryTime;
            order.groupIds = list;

            m_EntryOrderMap.put(entryId, order);
        }
        // Sorted ids are kept only so the entry handler can test whether the next id exists.
        m_EntryIDList = new ArrayList<Integer>(m_EntryOrderMap.keySet());
        Collections.sort(m_EntryIDList);

        //VillageState.ini
        path = workPath + "/Resource/tailbeast/VillageState.ini";
        Ini stateIni = new Ini(path);
        if (!stateIni.LoadIniFile()) {
            m_Domain.Trace("VillageState.ini load err!");
            return;
        }
        secCount = stateIni.GetSectionCount();
        for (int i = 0; i < secCount; i++) {
            int stateID = Integer.valueOf(stateIni.GetSectionName(i));
            int HP = Integer.valueOf(stateIni.GetKeyValue(i, "VillageHP", "-1"));
            m_VillageStateMap.put(stateID, HP);
        }

        //cfg
        path = workPath + "/Resource/tailbeast/TailBeastCfg.ini";
        Ini cfgIni = new Ini(path);
        if (!cfgIni.LoadIniFile()) {
            m_Domain.Trace("TailBeastCfg.ini load err!");
            return;
        }
        // A comma-separated list of week day numbers, parsed one by one.
        String weekDay = cfgIni.GetKeyValue("TailBeastCfg", "ActiveWeekDay", "2,4,6");
        String[] arr = weekDay.split(",");
        for (String week : arr) {
            m_ActiveWeekDayList.add(Integer.valueOf(week));
        }

        m_ActiveDayTime = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "ActiveDayTime", "-1"));
        m_ActiveDuration = Float.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "ActiveDuration", "-1"));
        m_DetectCycleTime = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "DetectCycleTime", "60"));

        m_VillageLiveTime = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "VillageLiveTime", "600"));
        m_MaxAddTimeCount = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "MaxAddTimeCount", "0"));
        // A decay unit of 0, the default, makes every decay step 0, so village HP never falls over
        // time.
        m_VillageHPDecUnit = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "VillageHPDecUnit", "0"));

        m_FullBuffID = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "FullBuffID", "0"));
        m_BuffID = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "BuffID", "0"));
        m_DebuffID = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "DebuffID", "0"));

        m_VillageCount = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "VillageCount", "0"));
        m_HeroMinHonour = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "HeroMinHonour", "0"));
        m_RewardMinWinDays = Integer.valueOf(cfgIni.GetKeyValue("TailBeastCfg", "RewardMinWinDays", "0"));
    }
}
