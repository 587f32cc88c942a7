package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Interface.IEquipSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.ItemModule.ContainerSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.ClassIndex;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;

/**
 * The equipment a player wears: the box "EquipBox" (view 20), created on load, where the slot is the
 * position (0 right hand, 1 left hand). An equip item needs the role level to reach its EquipUseLevel
 * and, when its EquipJob is not 0, the role's Job to match. A worn item's effect is active
 * (EquipEffect 1) while it meets these needs and covered (0) otherwise; loading refreshes it.
 * OnTestAdd and OnTestRemove answer the container move as the other box owners do: they
 * get [item, srcView, dstView, dstPos] and return 1 to allow, where the IEquipSystem Javadoc says 0.
 */
public class EquipSystem extends BaseModule implements IEquipSystem
{
	static IPackSystem m_PackSystem = null;
	static EquipSystem m_This = null;
	/** Section Avatar of Resource/Equip/Avatar.ini: avatar id = avatar. */
	static Ini m_AvatarIni = null;

	static final String EquipBox = "EquipBox";
	public static final int EQUIP_VIEW_ID = 20;
	public static final int EQUIP_POS_COUNT = 10;
	public static final int POS_RIGHT_HAND = 0;
	public static final int POS_LEFT_HAND = 1;

	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_This = this;
		m_PackSystem = (IPackSystem) kernel.FindModule("PackSystem");
		m_AvatarIni = new Ini(kernel.GetWorkPath() + "/Resource/Equip/Avatar.ini");
		return m_AvatarIni.LoadIniFile();
	}

	public boolean ThreadInitialize(IKernel kernel)
	{
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(), "OnPlayerLoadAfter");
		return true;
	}

	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList args)
	{
		ContainerSystem.AddBox(self, EquipBox, EQUIP_POS_COUNT, EQUIP_VIEW_ID);
		m_This.RefreshEquipProperty(self);
		return 1;
	}

	/** 0 when the role meets the item's level and job, else 1, 3 or 4 as CanEquip. */
	int CheckNeed(FIXEDNESSID player, FIXEDNESSID equip)
	{
		if (m_Kernel.QueryInt(player, PropertyIndex.Level) < m_Kernel.QueryInt(equip, PropertyIndex.EquipUseLevel))
			return 1;
		int job = m_Kernel.QueryInt(equip, PropertyIndex.EquipJob);
		if (job == 0)
			return 0;
		int roleJob = m_Kernel.QueryInt(player, PropertyIndex.Job);
		return roleJob == 0 ? 3 : roleJob != job ? 4 : 0;
	}

	public int CanEquip(FIXEDNESSID fidPlayer, FIXEDNESSID fidEquip, int nPos)
	{
		if (!m_Kernel.IsClass(fidEquip, ClassIndex.CLASS_EQUIPITEM))
			return 2;
		if (m_Kernel.Parent(fidEquip).equals(GetEquipBox(fidPlayer)))
			return 5;
		return CheckNeed(fidPlayer, fidEquip);
	}

	public FIXEDNESSID GetEquipByPos(FIXEDNESSID Player, int nPos)
	{
		return m_Kernel.GetBoxItem(GetEquipBox(Player), nPos);
	}

	public FIXEDNESSID GetEquipBox(FIXEDNESSID player)
	{
		return m_Kernel.GetViewBox(player, EQUIP_VIEW_ID);
	}

	/** An item the role can wear may be put on. */
	public int OnTestAdd(FIXEDNESSID fid, VarList vArg)
	{
		return CanEquip(fid, vArg.ObjectValue(0), vArg.IntValue(3)) == 0 ? 1 : 0;
	}

	/** A worn item may be taken off into a pack view only. */
	public int OnTestRemove(FIXEDNESSID fid, VarList vArg)
	{
		return m_PackSystem.IsPackBoxViewID(vArg.IntValue(2)) ? 1 : 0;
	}

	public void CoverEquipEffect(FIXEDNESSID farmer, FIXEDNESSID equip)
	{
		m_Kernel.SetInt(equip, PropertyIndex.EquipEffect, 0);
	}

	public void ActiveEquipEffect(FIXEDNESSID farmer, FIXEDNESSID equip)
	{
		m_Kernel.SetInt(equip, PropertyIndex.EquipEffect, 1);
	}

	public boolean RefreshEquipProperty(FIXEDNESSID farmer)
	{
		for (FIXEDNESSID equip : GetWorn(farmer))
		{
			if (CheckEquipEffect(farmer, equip))
				CoverEquipEffect(farmer, equip);
			else
				ActiveEquipEffect(farmer, equip);
		}
		return true;
	}

	/** True when the role does not meet the item's level or job: the item is locked. */
	public boolean CheckEquipEffect(FIXEDNESSID oid, FIXEDNESSID Equip)
	{
		return CheckNeed(oid, Equip) != 0;
	}

	/** The right-hand weapon, else the left-hand one. */
	public FIXEDNESSID GetWeapon(FIXEDNESSID oid)
	{
		FIXEDNESSID weapon = GetEquipByPos(oid, POS_RIGHT_HAND);
		return m_Kernel.Exists(weapon) ? weapon : GetEquipByPos(oid, POS_LEFT_HAND);
	}

	/** The worn items that are not bound (bound items cannot go into mail). */
	public ArrayList<FIXEDNESSID> GetEquipBoxAllItem(FIXEDNESSID oid)
	{
		ArrayList<FIXEDNESSID> list = GetWorn(oid);
		list.removeIf(equip -> m_Kernel.QueryInt(equip, PropertyIndex.ItemBindingStatus) != 0);
		return list;
	}

	ArrayList<FIXEDNESSID> GetWorn(FIXEDNESSID oid)
	{
		ArrayList<FIXEDNESSID> list = new ArrayList<FIXEDNESSID>();
		for (int pos = 0; pos < EQUIP_POS_COUNT; pos++)
		{
			FIXEDNESSID equip = GetEquipByPos(oid, pos);
			if (m_Kernel.Exists(equip))
				list.add(equip);
		}
		return list;
	}

	/** "" for an unknown id. */
	public String GetAvatarByAvatarID(Integer oid)
	{
		return m_AvatarIni.GetKeyValue("Avatar", String.valueOf(oid), "");
	}
}
