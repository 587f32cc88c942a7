/*
 * Runs a monthly item-exchange event on the game server: item definitions and a daily schedule are
 * read from two ini files into static, month-keyed maps (month 1 to 12), and a few items are drawn
 * at random from them for players to redeem during daily exchange windows. Init must run first; it
 * creates the domain field and record, loads the files, registers two 6-second heartbeats and
 * makes the first draw. The replace heartbeat redraws the items right after each window ends and
 * moves the next-window times forward, and the radiate heartbeat sends world announcements.
 * ProcessMessage serves client requests using the same static state, locking m_Lock only on the
 * two paths that change item data. All schedule times are seconds since the start of the current
 * day.
 */
package com.d2.serv.pubdata.MixInfo;

import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.HeartDefine;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.pubdata.Domain.IDomain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReachInfo {

	/**
	 * Set in Init; m_ReachInfo keeps the instance so the static heartbeat callbacks can call its
	 * instance methods.
	 */
	private static IDomain m_Domain;  
	private static ReachInfo m_ReachInfo;
	private static int m_ReachFieldIndex = 0;
	private static int m_ReachChangeItemRecIndex = 0;
	private static final String FIELD_NAME = "reachchangeitem";
	/**
	 * Guards the repute update in request 192 and the redemption in request 194; no other path
	 * takes it.
	 */
	Lock m_Lock = new ReentrantLock();
	
	private static final String REACH_COMPOSITE_REC_NAME = "ReachChangeItemRec";
	/**
	 * Amount added to an item's repute by each request 192, read from UpPopNum.
	 */
	private static int m_UpPopNum = 0;
	/**
	 * Each drop setting picks the map RandomItem draws from: 1 or 2 select a map, and any other
	 * value makes that draw add nothing.
	 */
	private static int m_SpecialItem1Drop = 0;
	private static int m_SpecialItem2Drop = 0;
	private static int m_SpecialItem3Drop = 0;
	/**
	 * Window start times in seconds of day, parsed from ExchangeTime; each user sorts it before
	 * reading it.
	 */
	List<Integer> m_replaceItemTime = new ArrayList<Integer>();
	/**
	 * Start and end, in seconds of day, of the current or upcoming exchange window; request 194
	 * accepts redemptions only inside this span.
	 */
	public static int m_NextChangeTimeStart = 0;
	public static int m_NextChangeTimeEnd = 0;
	/**
	 * Window length in seconds, converted from the configured minutes.
	 */
	public static int m_ExchangeLast = 0;
	/**
	 * End time stored when items were last redrawn; the new item names are announced for one hour
	 * after it.
	 */
	public static int m_LastReplaceTime = 0;
	
	/**
	 * Every configured item, grouped under its Month key; request 192 changes the repute of these
	 * shared objects.
	 */
	public static HashMap<Integer,List<ChangeItemBaseInfo>> m_SpecialChangeItemMap = new HashMap<Integer, List<ChangeItemBaseInfo>>();
	/**
	 * Items drawn for the current window, holding 0 to 3 entries; the position in this list is the
	 * slot index that request 194 receives.
	 */
	public static ArrayList<RandomChangeItem> m_ChangeReplaceItemList = new ArrayList<RandomChangeItem>();
	/**
	 * Items that drop types 1 and 2 may draw, keyed by month; an item with isProbability2 set to 0
	 * appears in both maps.
	 */
	public static HashMap<Integer,List<ChangeItemBaseInfo>> m_RanDomItem1Map = new HashMap<Integer, List<ChangeItemBaseInfo>>();
	public static HashMap<Integer,List<ChangeItemBaseInfo>> m_RanDomItem2Map = new HashMap<Integer, List<ChangeItemBaseInfo>>();
		

	public void Init(IDomain domain)
	{
		m_Domain = domain;
		m_ReachInfo = this;
		// The field is created only on first start, and its index is looked up again afterwards.
		if(m_Domain.FindField(FIELD_NAME) == -1)
		{
			m_Domain.CreateField(FIELD_NAME);
		}
		
		m_ReachFieldIndex = domain.FindField(FIELD_NAME);
		m_ReachChangeItemRecIndex = m_Domain.FindRecIndex(m_ReachFieldIndex, REACH_COMPOSITE_REC_NAME);
		// The record is created only when missing, then looked up again so the stored index refers
		// to the new record.
		if(-1 == m_ReachChangeItemRecIndex)
		{
	    int[] rClos = new int[3];
	    rClos[0] = 3; 
	    rClos[1] = 1;  
	    rClos[2] = 1; 
		m_Domain.CreateRecord(m_ReachFieldIndex, REACH_COMPOSITE_REC_NAME, 1000, true,true, rClos);
		m_ReachChangeItemRecIndex = m_Domain.FindRecIndex(m_ReachFieldIndex, REACH_COMPOSITE_REC_NAME);
		}
		
		
		// If a resource fails to load, no heartbeat is registered and nothing is drawn, so the
		// event stays idle.
		if (false == LoadResource())
		{
		  return;
		}

		m_Domain.DeclareHeart(HeartDefine.HEART_REACH_REPLACE_ITEM, this.getClass(), "H_AutoReplaceTimer");
		m_Domain.DeclareHeart(HeartDefine.HEART_REACH_CHANGE_RADIATE, this.getClass(), "H_AutoRadiateTimer");
		// Both beats fire every 6000 ms, so the later checks that accept a 1 to 6 second excess
		// hit each boundary about once.
		m_Domain.AddHeartBeat(m_ReachFieldIndex, HeartDefine.HEART_REACH_CHANGE_RADIATE, 6000);
		m_Domain.AddHeartBeat(m_ReachFieldIndex, HeartDefine.HEART_REACH_REPLACE_ITEM, 6000);
		InitItem();
	}
	
	/**
	 * Works out the next window and makes the first draw of items. The first window whose end is
	 * still ahead today is chosen; if every window has ended, it wraps to the first one. Example:
	 * starts 36000 and 72000 with ExchangeLast 1800; at cTime 50000 the first window ended at
	 * 37800, so 72000..73800 is chosen; at 80000 both have ended, so it wraps to 36000..37800.
	 */
	public void InitItem()
	{
		Collections.sort(m_replaceItemTime);
		int now = m_Domain.GetGameWorldNow();
		int CurrentTime = now - LogicTool.GetTaday(now);
		int Month = LogicTool.GetMonth( m_Domain.GetGameWorldNow() )+1;
		
		// When the month has no items, the times and the draw are skipped; both heartbeats later
		// remove themselves for the same reason.
		if (!m_SpecialChangeItemMap.containsKey(Month)) 
		{
			return;
		}
		for (int i = 0; i < m_replaceItemTime.size(); i++)
		{
			int ChangeTimeStart = m_replaceItemTime.get(i);
			int ChangeTimeEnd = ChangeTimeStart+m_ExchangeLast;
			if(CurrentTime < ChangeTimeEnd)
			{
				m_NextChangeTimeStart = ChangeTimeStart;
				m_NextChangeTimeEnd = ChangeTimeEnd;
				break;
			}
			else if((i+1) == m_replaceItemTime.size())
			{
				m_NextChangeTimeStart = m_replaceItemTime.get(0);
				m_NextChangeTimeEnd = m_NextChangeTimeStart+m_ExchangeLast;
				break;
			}
		}
		// A fresh list is needed because each RandomItem call appends at most one item.
		m_ChangeReplaceItemList=null;
		m_ChangeReplaceItemList = new ArrayList<ReachInfo.RandomChangeItem>();	
		m_ReachInfo.RandomItem(m_SpecialItem1Drop , Month);
		m_ReachInfo.RandomItem(m_SpecialItem2Drop , Month);
		m_ReachInfo.RandomItem(m_SpecialItem3Drop , Month);
		// Flag "0" marks the draw made at start; AutoReplaceItem logs "1".
		SaveLog("0");
	}
	
   /**
    * One configured item. compareTo returns the other's repute minus this one's, so sorting puts
    * the highest repute first.
    */
   class ChangeItemBaseInfo implements Comparable<ChangeItemBaseInfo>
   {
	   int  m_ID;
	   String  m_ConfigID;
	   int  m_HoldNum;
	   int  m_UseCount;
	   int  m_BindingStatus;
	   int  m_IdentifyPropCount;
	   int  m_Repute;
	   int  m_Probability1;
	   int  m_Probability2;
	   int  m_MaxCount1;
	   int  m_MaxCount2;
	   String  m_Name;
	   
	   public int compareTo(ChangeItemBaseInfo e)
	   {
		   return e.m_Repute - this.m_Repute;
	   }
   }
   
   /**
    * Copy of a drawn item. Its m_MaxCount is reduced on each redemption, which leaves the
    * configured counts untouched; the odds range is filled during the draw.
    */
   class RandomChangeItem
   {
	   int  	m_ID;
	   String  m_ConfigID;
	   int  	m_HoldNum;
	   int  	m_UseCount;
	   int  	m_BindingStatus;
	   int  	m_IdentifyPropCount;
	   int  	m_CurrProbability;
	   int  	m_BeginOdds;
	   int  	m_EndOdds;
	   int  	m_MaxCount;
	   String  m_Name;
   }
   
	/**
	 * Drops its own heartbeat for good once the current month has no items; otherwise passes the
	 * seconds of day on.
	 */
	public static void H_AutoRadiateTimer( Integer field, Long time, Integer count )
	{
		int now = m_Domain.GetGameWorldNow();
		int Month = LogicTool.GetMonth(now) + 1;
		if (!m_SpecialChangeItemMap.containsKey(Month)) 
		{
			m_Domain.RemoveHeart( m_ReachFieldIndex , HeartDefine.HEART_REACH_CHANGE_RADIATE);
			return;
		}
		
		int zeroTime = LogicTool.GetTaday(now);
		int cTime = now - zeroTime;
		m_ReachInfo.AutoChangeRadiateTimer(cTime,Month);
	}
	
	/**
	 * Makes four independent checks per beat, each firing only in the first 6 seconds after its
	 * boundary.
	 */
	public void AutoChangeRadiateTimer(int cTime,int Month)
	{
		// m_NextChangeTimeEnd minus m_ExchangeLast is the next window start, so this is one hour
		// before it. Example: start 72000 gives 68400, and the first announcement repeats every
		// 600 s from then until 71940, one minute before the start.
		int NextReplaceTime = m_NextChangeTimeEnd-3600-m_ExchangeLast;
		int LastReplaceTime = m_LastReplaceTime+3600;
		
		if (cTime > NextReplaceTime)
		{
			if (cTime < m_NextChangeTimeEnd-m_ExchangeLast-60)
			{
				// Example: cTime 69005 gives 605 % 600 = 5, which falls in 1..6, so the
				// announcement is sent.
				int excess = (cTime - NextReplaceTime)%600;
				if (excess > 0 && excess < 7)
				{
					VarList VlKeyMsg = new VarList();
					VlKeyMsg.AddInt(m_NextChangeTimeStart/3600);
					VlKeyMsg.AddInt(m_NextChangeTimeStart%3600/60);
					m_Domain.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce1", VlKeyMsg);
				}
			}
		}
		
		// For one hour after the last redraw, the names of the newly drawn items are repeated
		// every 600 s.
		if(cTime > m_LastReplaceTime && cTime< LastReplaceTime)
		{
			int excess = (cTime - m_LastReplaceTime)%600;
			if (excess > 0 && excess < 7)
			{
				VarList variable = new VarList();
				for (RandomChangeItem s: m_ChangeReplaceItemList) 
				{
					variable.AddString(s.m_Name);
				}
				m_Domain.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce2", variable);
			}
		}
		
		
		// Sends a start notice in the first 6 seconds after any window start.
		Collections.sort(m_replaceItemTime);
		for (int i = 0; i < m_replaceItemTime.size(); i++)
		{
			int ChangeTimeStart = m_replaceItemTime.get(i);
			
			int excess = cTime - ChangeTimeStart;
			if (excess > 0 && excess < 7)
			{
				m_Domain.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce6", null);
			}
		}
		
		// Every 3000 s of the day, the three items with the highest repute are announced; the sort
		// reorders the shared month list in place.
		int excess = cTime % 3000;
		if (excess > 0 && excess < 7) 
		{
			List<ChangeItemBaseInfo> infoList = m_SpecialChangeItemMap.get(Month);
		    Collections.sort(infoList);
		    VarList variable = new VarList();
		    for (int i = 0; i < 3 && i < infoList.size(); i++) 
		    {
		        ChangeItemBaseInfo baseinfo = infoList.get(i);
		        variable.AddString(baseinfo.m_Name);
		    }
		    m_Domain.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce5", variable);
		}
	}
	
	/**
	 * Leaves the schedule for good once the current month has no items.
	 */
	public static void H_AutoReplaceTimer( Integer field, Long time, Integer count )
	{
		// the one-shot pause after a replacement (count 0) ends: check every 6 s again
		if (count == 0)
			m_Domain.AddHeartBeat(m_ReachFieldIndex, HeartDefine.HEART_REACH_REPLACE_ITEM, 6000);
		int now = m_Domain.GetGameWorldNow();
		int Month = LogicTool.GetMonth(now) + 1;
		
		if (!m_SpecialChangeItemMap.containsKey(Month)) 
		{
			m_Domain.RemoveHeart( m_ReachFieldIndex ,  HeartDefine.HEART_REACH_REPLACE_ITEM);
			return;
		}
		int zeroTime = LogicTool.GetTaday(now);
		int cTime = now - zeroTime;
		m_ReachInfo.AutoReplaceItem(cTime,Month);
	}
	
	/**
	 * Acts only in the 9 seconds strictly between a window's end and 10 s later; example: end
	 * 73800 matches cTime 73801 to 73809.
	 */
	public void AutoReplaceItem(int cTime,int Month)
	{
		Collections.sort(m_replaceItemTime);
		for (int i = 0; i < m_replaceItemTime.size(); i++)
		{
			int ChangeTimeStart = m_replaceItemTime.get(i);
			int ChangeTimeEnd = ChangeTimeStart + m_ExchangeLast;
			 if(ChangeTimeEnd < cTime && cTime < ChangeTimeEnd+10)
			 {
		        // Takes m_NextChangeTimeEnd before it advances; that value starts the one-hour
		        // name announcements.
		        m_LastReplaceTime = m_NextChangeTimeEnd;
		        // Moves to the following window, wrapping to the first one after the last window
		        // of the day.
		        if(m_replaceItemTime.size() >i+1)
		        {
			        m_NextChangeTimeStart = m_replaceItemTime.get(i+1);
			        m_NextChangeTimeEnd = m_NextChangeTimeStart + m_ExchangeLast;
		        }
		        else
		        {
		        	m_NextChangeTimeStart = m_replaceItemTime.get(0);
		        	m_NextChangeTimeEnd = m_NextChangeTimeStart + m_ExchangeLast;
		        }
		        	
		        m_ChangeReplaceItemList=null;
		        m_ChangeReplaceItemList = new ArrayList<ReachInfo.RandomChangeItem>();	
		        m_ReachInfo.RandomItem(m_SpecialItem1Drop , Month);
				m_ReachInfo.RandomItem(m_SpecialItem2Drop , Month);
				m_ReachInfo.RandomItem(m_SpecialItem3Drop , Month);
				
				// Reputes reset only after the draw, so the requests received during the last
				// period weighted this draw, and new requests count toward the next one.
				List<ChangeItemBaseInfo> itemInfoList = m_SpecialChangeItemMap.get(Month);
				for (ChangeItemBaseInfo baseInfo : itemInfoList)
				{
					baseInfo.m_Repute = 0;
				}
				// Removing the 6 s beat stops a second redraw inside the same 10-second span;
				// H_AutoReplaceTimer adds it back when the one-shot beat fires.
				m_Domain.RemoveHeart( m_ReachFieldIndex , HeartDefine.HEART_REACH_REPLACE_ITEM);
				VarList variable = new VarList();
				for (RandomChangeItem s: m_ChangeReplaceItemList) 
				{
					variable.AddString(s.m_Name);
				}
				m_Domain.SysInfoByWorld(1, "lg_MonthSighIn_SystemAnnounce2", variable);
				// check again once, 15 s later (past the 10 s in which the window counts as just ended), without blocking the domain thread
				m_Domain.AddHeartBeatCount(m_ReachFieldIndex, HeartDefine.HEART_REACH_REPLACE_ITEM, 15000, 1);
				SaveLog("1");
			 }
		  }
		
	}
	
	 /**
	  * Records up to three config IDs, with an empty string for each missing slot, plus the flag;
	  * the note argument is empty.
	  */
	 void SaveLog(String flag)
	 {
		    String key1 =m_ChangeReplaceItemList.size() > 0 ? m_ChangeReplaceItemList.get(0).m_ConfigID : "" ;
		    String key2 =m_ChangeReplaceItemList.size() > 1 ? m_ChangeReplaceItemList.get(1).m_ConfigID : "" ;
		    String key3 =m_ChangeReplaceItemList.size() > 2 ? m_ChangeReplaceItemList.get(2).m_ConfigID : "" ;
			String key4 =flag	 ;
			StringBuilder note = new StringBuilder(4);
			
			m_Domain.SavePlayerLog( "System", LogDefine.LOG_TYPE_REACH_REPLACE_ITEM , "" , key1, key2 ,key3 ,key4, note.toString());
	 }
 
	/**
	 * Appends at most one weighted random item from the chosen drop map to
	 * m_ChangeReplaceItemList, returning 1 when it adds one and 0 when the drop type, month or
	 * candidate list leaves nothing.
	 */
	public int RandomItem(int dropType , int Month)
	{
		List<ChangeItemBaseInfo> randItemList = null;
		if(dropType == 1)
		{
			if(!m_RanDomItem1Map.containsKey(Month)) 
			{
				return 0;
			}
			else
			{
				randItemList =  m_RanDomItem1Map.get(Month);
			}
		}
		else if(dropType == 2)
		{
			if(!m_RanDomItem2Map.containsKey(Month)) 
			{
				return 0;
			}
			else
			{
				randItemList =  m_RanDomItem2Map.get(Month);
			}
		}
		else
		{
			return 0;
		}
		
		int TotalRand=0;
		int oddsRandom;
		int sumProbability=0;
		List<RandomChangeItem> currProbabilityList = new ArrayList<RandomChangeItem>();
		for(ChangeItemBaseInfo baseInfo : randItemList)
		{
			// drop type 1 draws only among the items not yet in the list
			if (dropType == 1 && m_ChangeReplaceItemList.stream().anyMatch(c -> c.m_ID == baseInfo.m_ID))
				continue;
			int currProbability;
			RandomChangeItem randomChangeItem;
			randomChangeItem = new RandomChangeItem();
			
			// the weight grows with the item's repute
			currProbability = baseInfo.m_Probability1 * (1+(baseInfo.m_Repute+1)/10)+1;
			// Example: Probability1 10 with repute 0 gives (0+1)/10 = 0, so 10*1+1 = 11; with
			// repute 25, 26/10 = 2 gives 10*3+1 = 31. The +1 gives even a zero probability some
			// weight.
			sumProbability += currProbability;
			
			randomChangeItem.m_ID = baseInfo.m_ID;
			randomChangeItem.m_ConfigID = baseInfo.m_ConfigID;
			randomChangeItem.m_HoldNum = baseInfo.m_HoldNum;
			randomChangeItem.m_UseCount = baseInfo.m_UseCount;
			randomChangeItem.m_BindingStatus = baseInfo.m_BindingStatus;
			
			randomChangeItem.m_EndOdds = 0;
			randomChangeItem.m_BeginOdds = 0;
			randomChangeItem.m_CurrProbability = currProbability;
			randomChangeItem.m_IdentifyPropCount = baseInfo.m_IdentifyPropCount;
			randomChangeItem.m_Name = baseInfo.m_Name;
			// Each drop type has its own redemption limit.
			if(dropType == 1)
				randomChangeItem.m_MaxCount = baseInfo.m_MaxCount1;
			else 
				randomChangeItem.m_MaxCount = baseInfo.m_MaxCount2;
			
			currProbabilityList.add(randomChangeItem);
		}
		
		if (currProbabilityList.isEmpty())
			return 0;
		// Each weight becomes a whole percent, truncated, and the ranges are laid end to end.
		// Example: weights 11 and 31 sum to 42; 26.19 becomes 26 and 73.8 becomes 73, giving
		// ranges 0..26 and 26..99, so TotalRand is 99, not 100.
		for(RandomChangeItem randomChangeItem : currProbabilityList)
		{
			int currProbability;
			currProbability = (int) (((double)randomChangeItem.m_CurrProbability/(double)sumProbability)*100);
			randomChangeItem.m_BeginOdds = TotalRand;
			TotalRand+= currProbability;
			randomChangeItem.m_EndOdds=TotalRand;
		}
		Random random = new Random();
		while(true)
		{
		   // Math.abs of a remainder of nextInt gives a value from 0 to TotalRand-1.
		   oddsRandom = (int) Math.abs( Math.ceil( random.nextInt() ) % TotalRand );
		   for(RandomChangeItem randomChangeItem : currProbabilityList)
		   {   
		      // A range covers values above begin up to end, so 0 matches nothing and a
		      // zero-percent item (begin equals end) is never chosen; a miss just draws again.
		      // Example: 26 selects the first item and 27 the second.
		      if(randomChangeItem.m_BeginOdds < oddsRandom && randomChangeItem.m_EndOdds>= oddsRandom)
		      {
		    	  m_ChangeReplaceItemList.add(randomChangeItem);
		    	  return 1;
		      }
		   }
		}
	}
	
	
    /**
     * Reads sections named "0", "1", ... up to the section count, so the section index becomes the
     * item ID; a missing numbered section or an unreadable file returns false.
     */
    boolean LoadResource() 
    {
        String workpath = m_Domain.GetWorkPath();
        String path = workpath + "/Resource/active/SpecialGiftOdd.ini";
        Ini SpecialGiftOddIni = new Ini(path);

        if (!SpecialGiftOddIni.LoadIniFile()) 
        {
            m_Domain.Trace(path + " load err!!");
            return false;
        }

        int SecCount = SpecialGiftOddIni.GetSectionCount();
        for (int i = 0; i < SecCount; i++) 
        {
        	ChangeItemBaseInfo info = new ChangeItemBaseInfo();
            String sIdx = String.valueOf(i);
            int section = SpecialGiftOddIni.FindSection(sIdx);
            
            if (section == -1)
            {
                m_Domain.Trace("com.d2.serv.game.ReachModule.ReachSystem.LoadResource : SpecialGiftOdd.ini no fin section: " + i);
                return false;
            }
  
            String ConfigID = String.valueOf(SpecialGiftOddIni.GetKeyValue(section, "ConfigID", "0"));
            if (ConfigID.length() < 0) 
            {
                m_Domain.Trace("not find ConfigID in SpecialGiftOdd.ini!");
                return false;
            }
            
            String Name = String.valueOf(SpecialGiftOddIni.GetKeyValue(section, "Name", "0"));
            if (ConfigID.length() < 0) 
            {
                m_Domain.Trace("not find Name in SpecialGiftOdd.ini!");
                return false;
            }
            
            // Integer.valueOf throws NumberFormatException on a non-numeric value; that exception
            // is not caught here.
            int num = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "num", "0"));
            if (num == -1)
            {
                m_Domain.Trace("not find num in SpecialGiftOdd.ini!");
                return false;
            }
            
            int count = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "count", "0"));
            if (count == -1)
            {
                m_Domain.Trace("not find count in SpecialGiftOdd.ini!");
                return false;
            }
            
            int MaxCount1 = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "MaxCount1", "0"));
            if (MaxCount1 < -1)
            {
                m_Domain.Trace("not find MaxCount1 in SpecialGiftOdd.ini!");
                return false;
            } 
            
            int MaxCount2 = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "MaxCount2", "0"));
            if (count == -1)
            {
                m_Domain.Trace("not find MaxCount2 in SpecialGiftOdd.ini!");
                return false;
            } 
            
            int BindingStatus = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "BindingStatus", "0"));
            if (count == -1)
            {
                m_Domain.Trace("not find BindingStatus in SpecialGiftOdd.ini!");
                return false;
            } 
            
            int IdentifyPropCount = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "IdentifyPropCount", "0"));
            if (count == -1)
            {
                m_Domain.Trace("not find IdentifyPropCount in SpecialGiftOdd.ini!");
                return false;
            } 
            
            int isProbability2 = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "isProbability2", "0"));
            if (isProbability2 == -1)
            {
                m_Domain.Trace("not find isProbability2 in SpecialGiftOdd.ini!");
                return false;
            }
            
            int Probability1 = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "Probability1", "0"));
            if (isProbability2 == -1)
            {
                m_Domain.Trace("not find Probability1 in SpecialGiftOdd.ini!");
                return false;
            }
            
            int Probability2 = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "Probability2", "0"));
            if (Probability2 == -1)
            {
                m_Domain.Trace("not find Probability2 in SpecialGiftOdd.ini!");
                return false;
            }
            
            int Month = Integer.valueOf(SpecialGiftOddIni.GetKeyValue(section, "Month", "0"));
            if (Month == -1)
            {
                m_Domain.Trace("not find Month in SpecialGiftOdd.ini!");
                return false;
            }
            
            info.m_ID = i;
            info.m_ConfigID = ConfigID;
            info.m_HoldNum = num;
            info.m_UseCount = count;
            info.m_IdentifyPropCount = IdentifyPropCount; 
            info.m_BindingStatus = BindingStatus;
            info.m_Repute = 0;
            info.m_MaxCount1 = MaxCount1;
            info.m_MaxCount2 = MaxCount2;
            info.m_Probability1 = Probability1;
            info.m_Probability2 = Probability2;
            info.m_Name = Name;
            
            List<ChangeItemBaseInfo> ChangeItemBaseInfoList = new ArrayList<ReachInfo.ChangeItemBaseInfo>();
			// Adds the item to its month's list, creating the list on the first item of that
			// month.
			if (m_SpecialChangeItemMap.containsKey(Month))
			{
				ChangeItemBaseInfoList = m_SpecialChangeItemMap.get(Month);
				ChangeItemBaseInfoList.add(info);
				m_SpecialChangeItemMap.put(Month, ChangeItemBaseInfoList);
			}
			else
			{
				ChangeItemBaseInfoList.add(info);
				m_SpecialChangeItemMap.put(Month, ChangeItemBaseInfoList);
			}
            
			List<ChangeItemBaseInfo> isProbability1List = new ArrayList<ReachInfo.ChangeItemBaseInfo>();
			// isProbability2 of 0 puts the item in both drop maps, 1 only in the type-1 map and 2
			// only in the type-2 map; any other value leaves it out of both.
			if (isProbability2 == 0 || isProbability2 == 1)
			{
				if (m_RanDomItem1Map.containsKey(Month))
				{
					isProbability1List = m_RanDomItem1Map.get(Month);
					isProbability1List.add(info);
					m_RanDomItem1Map.put(Month, isProbability1List);
				}
				else
				{
					isProbability1List.add(info);
					m_RanDomItem1Map.put(Month, isProbability1List);
				}
			}
			
			List<ChangeItemBaseInfo> isProbability2List = new ArrayList<ReachInfo.ChangeItemBaseInfo>();
			if (isProbability2 == 0 || isProbability2 == 2)
			{
				if (m_RanDomItem2Map.containsKey(Month))
				{
					isProbability2List = m_RanDomItem2Map.get(Month);
					isProbability2List.add(info);
					m_RanDomItem2Map.put(Month, isProbability2List);
				}
				else
				{
					isProbability2List.add(info);
					m_RanDomItem2Map.put(Month, isProbability2List);
				}
			}
        }
        
        path = workpath + "/Resource/active/SighInCfg.ini";
        Ini SighInCfgIni = new Ini(path);

        if (!SighInCfgIni.LoadIniFile()) 
        {
            m_Domain.Trace(path + " load err!!");
            return false;
        }
        
        // Each key falls back to "1" when it is absent.
        m_UpPopNum = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "UpPopNum", "1"));
        
        m_ExchangeLast = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "ExchangeLast", "1")) * 60;
        
        m_SpecialItem1Drop = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "SpecialItem1Drop", "1"));
        m_SpecialItem2Drop = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "SpecialItem2Drop", "1"));
        m_SpecialItem3Drop = Integer.parseInt(SighInCfgIni.GetKeyValue("SighInCfg", "SpecialItem3Drop", "1"));
        
        // Comma-separated times, "H" or "H:M", each converted to seconds of day; example:
        // "10,20:30" gives 36000 and 73800. Only negative results are dropped.
        String ExchangeTime = SighInCfgIni.GetKeyValue("SighInCfg", "ExchangeTime", "0:00");
        int endTime = 0;
		String[] times = ExchangeTime.split(",");
		for (String timeSpec : times) 
		{
			String[] time = timeSpec.split(":");
			if (time.length == 1)
				endTime = Integer.valueOf(time[0]) * 60 * 60;
			else
				endTime = Integer.valueOf(time[0]) * 60 * 60 + Integer.valueOf(time[1]) * 60;
			
			if (endTime >= 0)
			{
				m_replaceItemTime.add(endTime);
			}
		}
		return true;
    }
	
	/**
	 * In every case msg value 0 is the player name that receives the reply.
	 */
	public void ProcessMessage(int nMsgIndex, String name,VarList msg)
	{	
		switch (nMsgIndex) 
		{
		    // Reply: now, the window start as a full timestamp, its end twice, then one packed
		    // string per drawn item (ID, hold, use count, remaining max), then now again; sent as
		    // command 332.
		    case 191:
		    {
		    	int now = m_Domain.GetGameWorldNow();
				int zeroTime = LogicTool.GetTaday(now);
		    	int cTime = now  - zeroTime;
		        VarList reply = new VarList();
		        reply.AddInt(now);        
		        int aTime = 0;
		        int size = m_replaceItemTime.size()-1;
		        // The last list element is the latest start because the list was sorted earlier;
		        // once that window has ended, the next start is tomorrow, so 86400 seconds are
		        // added.
		        if (cTime <= (m_replaceItemTime.get(size) + m_ExchangeLast))
		        {
		        	aTime = zeroTime + m_NextChangeTimeStart;
		        }
		        else
		        {
		        	aTime = zeroTime + m_NextChangeTimeStart + (24*60*60);
		        }
		        	
		        reply.AddInt(aTime);
		        reply.AddInt(aTime + m_ExchangeLast);
		        reply.AddInt(m_ExchangeLast + aTime);
		        
		        for (RandomChangeItem item : m_ChangeReplaceItemList)
		        {
		        	VarList variable = new VarList();
		        	variable.AddInt(item.m_ID);
		        	variable.AddInt(item.m_HoldNum);
		        	variable.AddInt(item.m_UseCount);
		        	variable.AddInt(item.m_MaxCount);
		        	reply.AddString(variable.varToString());
		        }
		        
		        reply.AddInt(m_Domain.GetGameWorldNow());
		        m_Domain.CustomByPlayerName(String.valueOf( msg.GetValue( 0 ) ), 332, reply);
		      }
		      break;
			       
		      // Raises the repute of the item whose ID is in msg value 1. The reply is [1, name,
		      // UpPopNum] on a match, [0, UpPopNum] when no ID matches, and [0] when the month has
		      // no items; sent as 340.
		      case 192:
		    	  int now = m_Domain.GetGameWorldNow();
		    	  int Month = LogicTool.GetMonth( now )+1;
		    	  
			      VarList reply = new VarList();
			      int ID = Integer.parseInt(String.valueOf(msg.GetValue(1)));
			      m_Lock.lock();
			      if (m_SpecialChangeItemMap.containsKey(Month)) 
			      {
			          List<ChangeItemBaseInfo> ItemMaps = m_SpecialChangeItemMap.get(Month);
			          reply.AddInt(1);
			          for (ChangeItemBaseInfo info:ItemMaps)
			          {
			        	  if (info.m_ID==ID)
			        	  {
			        		  int count = info.m_Repute + m_UpPopNum;
			                  reply.AddString(info.m_Name);
			                  info.m_Repute = count;
			                  break;
			        	  }
			          }
			          // With no match only the leading flag was added, so it is changed to 0.
			          if (reply.Size() == 1)
			        	  reply.SetInt(0, 0);
			          reply.AddInt(m_UpPopNum);
				} 
			      else 
					{
			    		  reply.AddInt(0);
					}
			      m_Lock.unlock();
			      m_Domain.CommandByPlayerName(msg.GetValue(0) + "", 340, reply);
			      break;
	       
	        // Sorts the month's items by repute, highest first, and sends one packed ID and repute
	        // pair per item as 333; the reply is empty when the month has no items.
	        case 193:
		    	int Month1 = LogicTool.GetMonth( m_Domain.GetGameWorldNow() )+1;
		        
		    	VarList reply1 = new VarList();
		        if (m_SpecialChangeItemMap.containsKey(Month1)) 
		        {
		          List<ChangeItemBaseInfo> itemShowList = m_SpecialChangeItemMap.get(Month1);
		          Collections.sort(itemShowList);
		          for (ChangeItemBaseInfo info:itemShowList)
		          {
		            VarList variable = new VarList();
		            variable.AddInt(info.m_ID);
		            variable.AddInt(info.m_Repute);
		            reply1.AddString(variable.varToString());
		          }
		          
		          m_Domain.CustomByPlayerName( String.valueOf( msg.GetValue( 0 ) ), 333, reply1);
		        }
		        else
		        {
		          m_Domain.CustomByPlayerName( String.valueOf( msg.GetValue( 0 ) ), 333, reply1);
		        }
		       break;
	       
	        // Redeems a drawn item; msg values 1, 2 and 3 are the item ID, its slot in the drawn
	        // list and the player's score.
	        case 194: 
	        	int now1 = m_Domain.GetGameWorldNow();
	        	String name1 = String.valueOf( msg.GetValue( 0 ) );
	    	    int Id = Integer.parseInt(String.valueOf(msg.GetValue(1)));
	    	    int countInfo = Integer.parseInt(String.valueOf(msg.GetValue(2)));
	    	    int score = Integer.parseInt(String.valueOf(msg.GetValue(3)));
	    		int currentTime = now1- LogicTool.GetTaday(now1);
	    	    
	    	    m_Lock.lock();
	       
	    		// Refuses outside the window [start, end) or when the slot is not a valid index of
	    		// the list (0 to 2 at most).
	    		if ((currentTime >= m_NextChangeTimeEnd || currentTime < m_NextChangeTimeStart) || countInfo >= 3
	    				|| countInfo < 0 || countInfo >= m_ChangeReplaceItemList.size())
	    		{
	    			 m_Domain.ShowMsgBoxByPlayerName(name1, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_AddIntegralError2", null, null);
	    		}
	    		else
	    		{
	    	        RandomChangeItem randomItem = m_ChangeReplaceItemList.get(countInfo);
	    	        // The slot must hold the same item ID, and the score must reach the item's use
	    	        // count.
	    	        if(randomItem != null && randomItem.m_ID== Id && score >=randomItem.m_UseCount)
	    	        {
	    	        	// a max count of -1 means unlimited
	    	        	if (randomItem.m_MaxCount > 0 || randomItem.m_MaxCount == -1)
	    	        	{
	    	        		if( randomItem.m_MaxCount != -1 )
	    	        			randomItem.m_MaxCount -= 1;
	    	        		
	    	        		reply=new VarList();
	    	        		reply.AddString(randomItem.m_ConfigID);
	    	        		reply.AddInt(randomItem.m_HoldNum);
	    	        		reply.AddInt(randomItem.m_BindingStatus);
	    	        		reply.AddInt(randomItem.m_IdentifyPropCount);
	    	        		reply.AddInt(randomItem.m_UseCount);
	    	        		// When this redemption uses the last unit, the reply carries the
	    	        		// seconds elapsed since the window started; otherwise it carries 0.
	    	        		if(randomItem.m_MaxCount == 0)
	    	        		{
	    	        			reply.AddInt(now1 - LogicTool.GetTaday(now1)-m_NextChangeTimeStart);
	    	        		}
	    	        		else
	    	        		{
	    	        			reply.AddInt(0);
	    	        		}
	    	        		reply.AddInt(countInfo);
	    	        		reply.AddInt(randomItem.m_MaxCount);
	        			    m_Domain.CommandByPlayerName(name1, 341, reply);
	    	        	}
	    	        	else
	    	        	{
	    	        		m_Domain.ShowMsgBoxByPlayerName(name1, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeOut", null, null);
	    	        	}
	    	        }
	    	        else
	    	        {
	    	    		m_Domain.ShowMsgBoxByPlayerName(name1, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_MonthSighIn_ExchangeOut", null, null);
	    	        }
	    		}
	    		 // The lock is released on every path that ends normally, including both refusals.
	    		 m_Lock.unlock();
	       break;
	       
	    }
	}
}
