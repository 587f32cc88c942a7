/*
 * Exchanges an identified ring of use level 20 or more for the ring configured under an exchange
 * ID, keeping its identify property count. LoadResource fills m_HashRingExInfo from
 * RingExChange.ini during Initialize. A menu choice goes through OnSelectExChangeLevel, which
 * checks the player and tells the client to open the exchange UI. The client then sends custom
 * message 506 with the ID, and OnCustomRingExChange re-checks the level, checks the ring in
 * RingExBox and performs the swap. Each player may use each exchange ID once, tracked in the
 * RingExRec record.
 */
package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Interface.IRingExchangeSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.HashMap;

public class RingExchangeSystem implements IRingExchangeSystem
{
	class RingExInfo
	{
		int ID;
		int MinLevel;
		int MaxLevel;
		String ExChangeRingCfg;
	}
	
	static IKernel m_Kernel = null;
	/**
	 * Set in Initialize so that the static handlers can call the private instance checks.
	 */
	static RingExchangeSystem m_This = null;
	static IContainerSystem m_ContainerSystem = null;
	static IPackSystem m_PackSystem = null;
	static IIdentifySystem m_IdentifySystem = null;
	
	static HashMap<Integer, RingExInfo> m_HashRingExInfo = new HashMap<Integer, RingExInfo>();
	
	/**
	 * Menu IDs start at 10 and map to exchange IDs starting at 1; see OnSelectExChangeLevel.
	 */
	public static final int m_StartSelectMenuID = 10;
	/**
	 * Columns of the RingExRec record: the exchange ID used and a count, which is written as 1.
	 */
	public static final int RingExRec_Col_ID = 0;
	public static final int RingExRec_Col_Count = 1;
	
	public boolean Initialize(IKernel kernel) 
	{
		m_Kernel = kernel;
		m_This = this;
		
		m_ContainerSystem = (IContainerSystem) m_Kernel.FindModule("ContainerSystem");
		m_PackSystem = (IPackSystem) m_Kernel.FindModule("PackSystem");
		m_IdentifySystem = (IIdentifySystem) m_Kernel.FindModule("IdentifySystem");
		
		if (!LoadResource()) 
			return false;
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) 
	{
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(), "OnPlayerLoadAfter");
		//龙戒兑换
		m_Kernel.AddCustom(506, 3, this.getClass(), "OnCustomRingExChange");
		return true;
	}

	public boolean Destroy() 
	{
		return false;
	}
	
	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList var) 
	{
		int RingExBoxIndex = m_Kernel.FindBoxIndex(self, "RingExBox");
		if(RingExBoxIndex == -1)
		{
			m_Kernel.CreateBox(self, "RingExBox", "RingExBox", 1);
		}
		
		// Binds view 47 to RingExBox once per player; the box is created first when absent.
		if(!m_Kernel.FindView(self, 47))
		{
			FIXEDNESSID RingExBox = m_ContainerSystem.GetBox(self, "RingExBox");
			if(m_Kernel.Exists(RingExBox))
			{
				m_Kernel.AddView(self, RingExBox, 47);
			}
		}
		
		return 1;
	}
	
	private boolean CheckSelectExChangeLevel(FIXEDNESSID player, int ID)
	{
		int Level = m_Kernel.QueryInt(player, PropertyIndex.Level);
		// Levels outside 1..80 are refused before the entry's own range is checked.
		if(Level <= 0 || Level > 80)
			return false;
		
		if(!m_HashRingExInfo.containsKey(ID))
			return false;
		
		RingExInfo ringExInfo = m_HashRingExInfo.get(ID);
		if(ringExInfo == null)
			return false;
		
		// Only the too-low case shows a message, which carries the required MinLevel; a level
		// above MaxLevel fails with no message.
		if(Level < ringExInfo.MinLevel)
		{
			VarList msg = new VarList();
			msg.AddInt(ringExInfo.MinLevel);
			m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "ExchangeRing_NoLevel", msg, null);
			return false;
		}
		if(Level > ringExInfo.MaxLevel)
			return false;
		
		// A row in RingExRec with this ID means the player already used this exchange, so each ID
		// works once per player.
		int row = m_Kernel.FindRecordInt(player, RecordIndex.RingExRec, RingExRec_Col_ID, ringExInfo.ID);
		if(row > -1)
		{
			m_Kernel.ShowMsgBox(player, MsgBoxDefine.MSGBOX_NORMAL, 1, "RingExchange_Err_Done", null, null);
			return false;
		}
		
		return true;
	}
	
	public int OnSelectExChangeLevel(FIXEDNESSID player, int SelectMenuID)
	{
		// Example: menu 10 gives ID 1, and menu 12 gives ID 3.
		int ID = SelectMenuID - m_StartSelectMenuID + 1;
		if(!CheckSelectExChangeLevel(player, ID))
			return 0;
		
		//打开装备兑换UI
		VarList var = new VarList();
		var.AddInt(ID);
		// Custom 251 carrying the ID tells the client to open the exchange UI.
		m_Kernel.Custom(player, 251, var);
		
		return 1;
	}
	
	private boolean CheckRingExChange(FIXEDNESSID player, int ID)
	{
		if(!m_HashRingExInfo.containsKey(ID))
			return false;
		
		RingExInfo ringExInfo = m_HashRingExInfo.get(ID);
		if(ringExInfo == null)
			return false;
		
		FIXEDNESSID box = m_ContainerSystem.GetBox(player, "RingExBox");
		if(!m_Kernel.Exists(box))
			return false;
		
		FIXEDNESSID ringEquipItem = m_Kernel.GetBoxItem(box, 0);
		if(!m_Kernel.Exists(ringEquipItem))
			return false;
		
		// Repeats the OnTestAdd limits, so a ring accepted into the box still passes here unless
		// its properties changed since.
		int RingLevel = m_Kernel.QueryInt(ringEquipItem, PropertyIndex.ItemUseLevel);
		if(RingLevel <20)
			return false;
		
		int IdentifyPropCount = m_Kernel.QueryInt(ringEquipItem, PropertyIndex.EquipIdentifyPropCount);
		if(IdentifyPropCount < 1 || IdentifyPropCount > 4)
			return false;
		
		//判断背包空间
		if(m_PackSystem.CheckItemAutoToBox(player, 1) <= -1)
			return false;
		
		return true;
	}
	
	private boolean RingExChange(FIXEDNESSID player, int ID)
	{
		FIXEDNESSID box = m_ContainerSystem.GetBox(player, "RingExBox");
		FIXEDNESSID ringEquipItem = m_Kernel.GetBoxItem(box, 0);
		//获取属性条数
		int IdentifyPropCount = m_Kernel.QueryInt(ringEquipItem, PropertyIndex.EquipIdentifyPropCount);
		
		if(!m_HashRingExInfo.containsKey(ID))
			return false;
		
		RingExInfo ringExInfo = m_HashRingExInfo.get(ID);
		if(ringExInfo == null)
			return false;

		//创建新的装备
		FIXEDNESSID newRingEquip = m_Kernel.Create(ringExInfo.ExChangeRingCfg);
		if(!m_Kernel.Exists(newRingEquip))
			return false;
		
		//赋予新基础属性
		VarList var = new VarList();
		var.AddInt(IdentifyPropCount);
		m_IdentifySystem.SetEquipIdentifyPropCount(newRingEquip, var);
		// The count is set before the flush, and the IdentifyPropRec rows sent to the client below
		// are read from the new ring afterwards.
		m_IdentifySystem.FlushEquipIdentifyProp(newRingEquip);
		
		// If the pack cannot take the new ring, that ring is destroyed and the old one stays in
		// the box.
		if(m_PackSystem.AutoPlaceItemToBox(player, newRingEquip) < 0)
		{
			m_Kernel.DestroySelf(newRingEquip);
			return false;
		}
		
		//新装备放好后再删除老的装备
		if(!m_Kernel.DestroySelf(ringEquipItem))
			return false;
			
		VarList RingExVar = new VarList();
		RingExVar.AddInt(ID); //第一列兑换ID
		RingExVar.AddInt(1); //第二列兑换次数
		// Records [ID, 1] so that CheckSelectExChangeLevel refuses this ID next time.
		if(!m_Kernel.AddRecordRows(player, RecordIndex.RingExRec, -1, RingExVar))
		{
			return false;
		}
		
		// Message 252 carries the new ring's name, the property count, then column 0 of each
		// IdentifyPropRec row.
		VarList msg = new VarList();
		msg.AddString(m_Kernel.QueryString(newRingEquip, PropertyIndex.ItemName));
		msg.AddInt(IdentifyPropCount);
		
		//发送创建属性记录表
		int rows = m_Kernel.GetRecordRows(newRingEquip, RecordIndex.IdentifyPropRec);
		for(int i=0; i<rows; i++)
		{
			int PropID = m_Kernel.QueryRecordInt(newRingEquip, RecordIndex.IdentifyPropRec, i, 0);
			msg.AddInt(PropID);
		}
		m_Kernel.Custom(player, 252, msg);
		
		return true;
	}
	
	
	public static int OnCustomRingExChange(FIXEDNESSID player, FIXEDNESSID send, VarList args)
	{
		// The client must send exactly one value, the exchange ID; every path returns 1, whether
		// or not the exchange happened.
		if(args.Size() != 1)
			return 1;
		
		int ID = args.IntValue(0);
		
		// The level and once-only checks run again here, since this handler does not depend on
		// OnSelectExChangeLevel having run.
		if(!m_This.CheckSelectExChangeLevel(player, ID))
			return 1;
		
		if(!m_This.CheckRingExChange(player, ID))
			return 1;
		
		m_This.RingExChange(player, ID);
		
		return 1;
	}
	
	
	public int OnTestRemove(FIXEDNESSID player, VarList args) 
	{
		int destViewID = args.IntValue(2);
		if(!m_PackSystem.IsPackBoxViewID(destViewID))
			return 0;
		
		return 1;
	}
	
	public int OnTestAdd(FIXEDNESSID player, VarList args) 
	{
		FIXEDNESSID equipItem = args.ObjectValue(0);
		FIXEDNESSID srcBox = m_Kernel.Parent(equipItem);
		if(!m_Kernel.IsClass(srcBox, ClassIndex.CLASS_PACKBOX))
		{
			return 0;
		}
		// Requires the exact equipment class rather than IsClass, then a Ring type, use level 20
		// or more, an identified item and 1 to 4 identify properties.
		if(m_Kernel.GetClassIndex(equipItem) != ClassIndex.CLASS_EQUIPITEM)
		{
			return 0;
		}
		String equipType = m_Kernel.QueryString(equipItem, PropertyIndex.EquipType);
		if(!equipType.equals("Ring"))
		{
			return 0;
		}
		
		int RingLevel = m_Kernel.QueryInt(equipItem, PropertyIndex.ItemUseLevel);
		if(RingLevel <20)
			return 0;
		
		if(!m_IdentifySystem.IsEquipIdentifyed(equipItem))
			return 0;
		
		int IdentifyPropCount = m_Kernel.QueryInt(equipItem, PropertyIndex.EquipIdentifyPropCount);
		if(IdentifyPropCount < 1 || IdentifyPropCount > 4)
			return 0;
		
		return 1;
	}
	
	boolean LoadResource() 
	{
		String workPath = m_Kernel.GetWorkPath();
		String RingExChangePath = workPath + "/Resource/Equip/RingExChange.ini";
		Ini RingExChangeIni = new Ini(RingExChangePath);
		if(!RingExChangeIni.LoadIniFile())
		{
			m_Kernel.Trace(RingExChangePath + "load err!!");
			return false;
		}
		
		int RingExChangeCount = RingExChangeIni.GetSectionCount();
		for(int i = 0; i < RingExChangeCount; i++)
		{
			// Each section name is the exchange ID and must parse as an integer, or
			// Integer.valueOf throws; a repeated ID replaces the earlier entry.
			String Sect = RingExChangeIni.GetSectionName(i);
			int ID = Integer.valueOf(Sect);
			RingExInfo ringExInfo = new RingExInfo();
			ringExInfo.ID = ID;
			// FindKey checks that the key exists before its value is read; a missing key fails the
			// whole load.
			int MinLevel = RingExChangeIni.FindKey(i, "MinLevel");
			if(MinLevel == -1) {
				m_Kernel.Trace("not find MinLevel in RingExChange.ini!");
				return false;
			}
			ringExInfo.MinLevel = Integer.valueOf(RingExChangeIni.GetKeyValue(i, "MinLevel", "0"));
			
			int MaxLevel = RingExChangeIni.FindKey(i, "MaxLevel");
			if(MaxLevel == -1) {
				m_Kernel.Trace("not find MaxLevel in RingExChange.ini!");
				return false;
			}
			ringExInfo.MaxLevel = Integer.valueOf(RingExChangeIni.GetKeyValue(i, "MaxLevel", "0"));
			
			int ExChangeRingCfg = RingExChangeIni.FindKey(i, "ExChangeRingCfg");
			if(ExChangeRingCfg == -1) {
				m_Kernel.Trace("not find ExChangeRingCfg in RingExChange.ini!");
				return false;
			}
			ringExInfo.ExChangeRingCfg = RingExChangeIni.GetKeyValue(i, "ExChangeRingCfg", "0");
			
			m_HashRingExInfo.put(ID, ringExInfo);
		}
		
		return true;
	}
}
