/*
 * Lets a player swap a piece of equipment in a one-slot exchange box for another configured item
 * of the same type group. LoadResource reads DragonExchange.ini into m_EquipChangeMap, keyed by
 * each configured item ID. On player load, the box is created if absent and bound to view 67, and
 * OnTestAdd and OnTestRemove decide which moves into and out of it are allowed. Custom message 684
 * runs OnCustomEquipChange, which checks levels, picks a replacement, swaps the items, binds the
 * new one and writes a player log entry.
 */
package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Interface.IEquipChangeSystem;
import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.MsgBoxDefine;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EquipChangeSystem implements IEquipChangeSystem {
	public static IKernel m_Kernel = null;
	
	public static IContainerSystem m_ContainerSystem;
	
	public static IPackSystem m_PackSystem;
	
	public static IIdentifySystem m_IdentifySystem;
	
	/**
	 * Each key is an item config ID; its value is the list of all entries of that item's type, the
	 * item's own entry included, and all keys of one type share the same list object.
	 */
	public static HashMap<String,List<EquipChangeObject>> m_EquipChangeMap = new HashMap<String,List<EquipChangeObject>>();
	
	private class EquipChangeObject{
		int m_MinLevel;
		int m_MaxLevel;
		int m_Type;
		String m_ConfigID;
		int m_IdentifyPropCount;
	}
	
	//打开大翻龙炉，允许将物品放上去
	public int OnTestAdd(FIXEDNESSID player,VarList args) 
	{
		// Index 0 of args holds the moved item; it is accepted (1) only when it comes from a pack
		// box and is equipment, otherwise refused (0).
		FIXEDNESSID equipItem = args.ObjectValue(0);
		FIXEDNESSID srcBox =m_Kernel.Parent(equipItem);
		if(!m_Kernel.IsClass(srcBox, ClassIndex.CLASS_PACKBOX))
		{
			m_Kernel.Trace("com.d2.serv.game.EquipModule.EquipChangeSystem:only can move on packbox");
			return 0;
		}
		if(!m_Kernel.IsClass(equipItem, ClassIndex.CLASS_EQUIPITEM))
		{
			m_Kernel.Trace("com.d2.serv.game.EquipModule.EquipChangeSystem:cann't move on change");
			return 0;
		}
		return 1;
	}
	
	public int OnTestRemove(FIXEDNESSID self, VarList args) 
	{
		// Index 2 of args is the destination view; the item may leave only toward a pack-box view.
		int destViewID = args.IntValue(2);
		if(!m_PackSystem.IsPackBoxViewID(destViewID))
			return 0;
		return 1;
	}
	
	public boolean Initialize(IKernel kernel) {
		m_Kernel = kernel;
		m_ContainerSystem = (IContainerSystem)m_Kernel.FindModule("ContainerSystem");
		m_PackSystem = (IPackSystem)m_Kernel.FindModule("PackSystem");
		m_IdentifySystem = (IIdentifySystem)m_Kernel.FindModule("IdentifySystem");
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel) {
		// ThreadInitialize uses m_Kernel, not its argument, so Initialize must have run first; a
		// failed resource load stops start-up.
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(), "OnPlayerLoadAfter");
		//龙印转换
		int CUSTOM_ENCHASE_EXCHANGE = 3;
		m_Kernel.AddCustom(684, CUSTOM_ENCHASE_EXCHANGE, this.getClass(), "OnCustomEquipChange");
		
		if(!LoadResource())
			return false;
		return true;
	}
	
	static final String EquipChangeBox ="EquipChangeBox";
	
	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		// Creates the box if the player has none, then binds view 67 to it once.
		int boxindex=m_Kernel.FindBoxIndex(self, EquipChangeBox);
		if(boxindex == -1)
		 m_Kernel.CreateBox(self, EquipChangeBox,EquipChangeBox,1);
		if(!m_Kernel.FindView(self, 67))//第二个参数不能换
		{
			FIXEDNESSID equipChangeBox= m_ContainerSystem.GetBox(self, EquipChangeBox);
			if(m_Kernel.Exists(equipChangeBox))
				m_Kernel.AddView(self, equipChangeBox, 67);//第二个参数不能换
		}
		return 1;
	}
	
	//校验失败则弹出提示并返回，否则销毁原装备，生成新装备放入换装栏
	//1.角色等级小于等于装备等级 msgindex=lg_DragonExchange_prompt1
	//2.配置表中没有该装备，或没有满足 MinLevel<=roleLevel<=MaxLevel 的其他装备 msgindex=lg_DragonExchange_prompt2
	static public int OnCustomEquipChange(FIXEDNESSID self, FIXEDNESSID send, VarList args) {
		// Only the item in slot 0 of the exchange box is used; a missing box or an empty slot
		// returns 0 with no message.
		FIXEDNESSID equipChangeBox = m_ContainerSystem.GetBox(self, EquipChangeBox);
		if(!m_Kernel.Exists(equipChangeBox))
		{
			return 0;
		}
		FIXEDNESSID equipChange = m_Kernel.GetBoxItem(equipChangeBox, 0);
		if(!m_Kernel.Exists(equipChange))
		{
			return 0;
		}
		String configEquip = m_Kernel.GetConfig(equipChange);
		int EquipLevel = m_Kernel.QueryInt(equipChange, PropertyIndex.EquipUseLevel);
		int RoleLevel = m_Kernel.QueryInt(self, PropertyIndex.Level);
		//判定
		if(RoleLevel <= EquipLevel)
		{
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_DragonExchange_prompt1", null,null);
			return 0;
		}
		List<EquipChangeObject> list = null;
		for (Iterator it = m_EquipChangeMap.entrySet().iterator(); it.hasNext();) 
		{
             Map.Entry<String, List<EquipChangeObject>> entry = (Map.Entry) it.next();
             if(entry.getKey().equals(configEquip))
             {
            	 list = entry.getValue();
            	 break;
             }
		}
		if(list == null)
		{
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_DragonExchange_prompt2", null,null);
			return 0;
		}
		EquipChangeObject changeResult = null;
		// Takes the first entry in file order, other than the item's own config, whose range holds
		// the role level; e.g. role 50 with the item itself (30–60), Y (40–60) and Z (61–80) picks
		// Y.
		for(EquipChangeObject equipObject:list)
		{
			if(equipObject.m_ConfigID.equals(configEquip))
				continue;
			if(RoleLevel >= equipObject.m_MinLevel && RoleLevel<= equipObject.m_MaxLevel)
			{
				changeResult = equipObject;
				break;
			}
		}
			
		if(changeResult == null)
		{
			m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_DragonExchange_prompt2", null,null);
			return 0;
		}
		// The old item is destroyed before the replacement is created and placed into the exchange
		// box.
		m_Kernel.DestroySelf(equipChange);
		FIXEDNESSID newEquipChange = m_Kernel.Create(changeResult.m_ConfigID);
		
		//增加随机属性
		VarList var = new VarList();
		// The new item gets the chosen entry's identify property count, not the old item's.
		var.AddInt(changeResult.m_IdentifyPropCount);
		m_IdentifySystem.SetEquipIdentifyPropCount(newEquipChange, var);
		
		m_ContainerSystem.AutoPlaceItemToBox(self, EquipChangeBox, newEquipChange);
		
		m_Kernel.SetInt(newEquipChange, PropertyIndex.ItemBindingStatus, 1);
		
		// 输出日志
		
		String find = "1"; //操作ID
		String key1 = configEquip; //操作前物品
		String key2 = changeResult.m_ConfigID; //操作后物品
		String key3 = ""; //无
		String key4 = ""; //无
		StringBuilder note = new StringBuilder(0);
        // Logged with operation ID 1, the old config ID as key1 and the new one as key2; the other
        // keys and the note are empty.
        m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_EQUIP_CHANGE, find, key1, key2,key3,key4, note.toString());

		m_Kernel.ShowMsgBox(self, MsgBoxDefine.MSGBOX_NORMAL, 1, "lg_DragonExchange_prompt4", null,null);
		return 1;
	}

	public boolean Destroy() {
		return false;
	}
	
	boolean LoadResource() 
	{
		String workpath = m_Kernel.GetWorkPath();

		String path = workpath + "/Resource/Equip/DragonExchange.ini";
		
		Ini EquipChangeIni = new Ini(path);
		
		if (!EquipChangeIni.LoadIniFile()) 
		{
			m_Kernel.Trace(path + " load err!!");
			return false;
		}
		int SecCount = EquipChangeIni.GetSectionCount();
		Map<String, Integer> ConfigMap = new HashMap<String,Integer>();
		Map<Integer,  List<EquipChangeObject>> EquipChangeMap = new HashMap<Integer,List<EquipChangeObject>>();
		for (int i = 0; i < SecCount; i++) 
		{
			// Sections are found by the names 0 to count−1, so a gap in the numbering fails the
			// load.
			int section = EquipChangeIni.FindSection(String.valueOf(i));
			if (section == -1) 
			{
				m_Kernel.Trace("com.d2.serv.game.CardHomeModule.CardBoxSystem.LoadResource :"
						+ " EquipChangeIni.ini no fin section: "
						+ i);
				return false;
			}
			String ConfigID = String.valueOf(EquipChangeIni.GetKeyValue(section,
					"ConfigID", "0"));
			if (ConfigID == null) {
				m_Kernel.Trace("not find ConfigID in EquipChangeIni.ini!");
				return false;
			}
			// An absent key reads as its default 0; only a literal -1 fails the load, and a
			// non-numeric value makes parseInt throw.
			int IdentifyPropCount = Integer.parseInt(EquipChangeIni.GetKeyValue(section,
					"IdentifyPropCount", "0"));
			if (IdentifyPropCount == -1) {
				m_Kernel.Trace("not find IdentifyPropCount in EquipChangeIni.ini!");
				return false;
			}
			int MaxLevel = Integer.parseInt(EquipChangeIni.GetKeyValue(section,
					"MaxLevel", "0"));
			if (MaxLevel == -1) {
				m_Kernel.Trace("not find MaxLevel in EquipChangeIni.ini!");
				return false;
			}
			int MinLevel = Integer.parseInt(EquipChangeIni.GetKeyValue(section,
					"MinLevel", "0"));
			if(MinLevel == -1) {
				m_Kernel.Trace("not find MinLevel in EquipChangeIni.ini!");
				return false;
			}
			int Type = Integer.parseInt(EquipChangeIni.GetKeyValue(section, "type", "0"));
			if(Type == -1)
			{
				m_Kernel.Trace("not find Type in EquipChangeIni.ini!");
				return false;
			}
			EquipChangeObject equipChange = new EquipChangeObject();
			List<EquipChangeObject> list = new ArrayList<EquipChangeObject>();
			equipChange.m_ConfigID = ConfigID;
			equipChange.m_IdentifyPropCount = IdentifyPropCount;
			equipChange.m_MaxLevel = MaxLevel;
			equipChange.m_MinLevel = MinLevel;
			equipChange.m_Type = Type;
			ConfigMap.put(ConfigID,Type);
			if(EquipChangeMap.containsKey(Type))
				EquipChangeMap.get(Type).add(equipChange);
			else
			{
				list.add(equipChange);
				EquipChangeMap.put(Type, list);
			}
			list = null;
		}
		for (Iterator it = ConfigMap.entrySet().iterator(); it.hasNext();) 
		{
             Map.Entry<String, Integer> entry = (Map.Entry) it.next();
             // Points each config ID at the full list for its type: entries A and B of type 2 give
             // A→[A,B] and B→[A,B].
             m_EquipChangeMap.put(entry.getKey(), EquipChangeMap.get(entry.getValue()));
		}
		return true;
	}
}
