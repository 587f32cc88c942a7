package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Interface.IIdentifySystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Identify properties of equip items. An item is given a count (EquipIdentifyPropCount) and can
 * then be identified; flushing draws that many different property ids from
 * Resource/Equip/Identify.ini into its IdentifyPropRec, and an item with rows there is identified.
 */
public class IdentifySystem extends BaseModule implements IIdentifySystem
{
	static Ini m_Ini = null;
	/** Section Identify, key PropIDs: the ids a flush draws from. */
	static List<Integer> m_PropIDs = new ArrayList<Integer>();

	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		String path = kernel.GetWorkPath() + "/Resource/Equip/Identify.ini";
		m_Ini = new Ini(path);
		if (!m_Ini.LoadIniFile())
		{
			kernel.Trace(path + " load err!!");
			return false;
		}
		m_PropIDs.clear();
		for (String id : m_Ini.GetKeyValue("Identify", "PropIDs", "").split(","))
		{
			if (!id.isBlank())
				m_PropIDs.add(Integer.valueOf(id.trim()));
		}
		return true;
	}

	/** args[0]: the number of identify properties; a positive number makes the item identifiable. */
	public void SetEquipIdentifyPropCount(FIXEDNESSID equip, VarList args)
	{
		int count = args.IntValue(0);
		m_Kernel.SetInt(equip, PropertyIndex.EquipIdentifyPropCount, count);
		m_Kernel.SetInt(equip, PropertyIndex.EquipCanIdentify, count > 0 ? 1 : 0);
	}

	/** Replaces IdentifyPropRec with EquipIdentifyPropCount different random ids, one per row. */
	public void FlushEquipIdentifyProp(FIXEDNESSID equip)
	{
		m_Kernel.ClearRecord(equip, RecordIndex.IdentifyPropRec);
		List<Integer> ids = new ArrayList<Integer>(m_PropIDs);
		Collections.shuffle(ids);
		int count = Math.min(m_Kernel.QueryInt(equip, PropertyIndex.EquipIdentifyPropCount), ids.size());
		for (int i = 0; i < count; i++)
		{
			VarList row = new VarList();
			row.AddInt(ids.get(i));
			m_Kernel.AddRecordRows(equip, RecordIndex.IdentifyPropRec, -1, row);
		}
	}

	public boolean IsEquipIdentifyed(FIXEDNESSID equip)
	{
		return m_Kernel.GetRecordRows(equip, RecordIndex.IdentifyPropRec) > 0;
	}

	/** Section MaxCount, key = config; other equip configs get MaxCount of section Identify, other items 0. */
	public int GetEquipIdentifyMaxCount(String itemConfig)
	{
		if (m_Kernel.GetConfigClassIndex(itemConfig) != ClassIndex.CLASS_EQUIPITEM)
			return 0;
		return Integer.parseInt(m_Ini.GetKeyValue("MaxCount", itemConfig, m_Ini.GetKeyValue("Identify", "MaxCount", "0")));
	}
}
