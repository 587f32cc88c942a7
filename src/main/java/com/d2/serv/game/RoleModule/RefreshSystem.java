/*
 * Recomputes a player's three base stats and four derived combat stats from level, allocated
 * points, worn equipment and coefficients read once from RoleProperty.ini at thread start.
 * RefreshRoleProperty writes the base stats first, then reuses the computed values for the derived
 * stats. Equipment totals come from the equip module fetched in Initialize, so that must run
 * before any refresh.
 */
package com.d2.serv.game.RoleModule;

import com.d2.serv.game.EquipModule.EquipSystem;
import com.d2.serv.game.Interface.IEquipSystem;
import com.d2.serv.game.Interface.IRefreshSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PropertyIndex;

/**
 * 刷新人物属性, 规则和系数见 Resource/role/RoleProperty.ini:
 * 力量/敏捷/耐力 = 1 级基础值 + (等级 - 1) * LevelAdd + 加点(百分之一) / 100 + 身上装备的同名属性;
 * 攻击 = 力量 * AttackPerStrength, 防御 = 敏捷 * DefensePerAgility, MaxHP = 耐力 * HPPerStamina,
 * MaxMP = 敏捷 * MPPerAgility, 各加身上起作用的装备的同名属性。
 */
public class RefreshSystem extends BaseModule implements IRefreshSystem
{
	static IEquipSystem m_EquipSystem;
	/**
	 * Order matters: the first three entries are the level-1 base values, index 3 is the per-level
	 * gain and indexes 4 to 7 are the derived-stat coefficients, all read by position in
	 * RefreshRoleProperty.
	 */
	static final String[] KEYS = { "Strength", "Agility", "Stamina", "LevelAdd", "AttackPerStrength", "DefensePerAgility", "HPPerStamina", "MPPerAgility" };
	static int[] m_Config = new int[KEYS.length];

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_EquipSystem = (IEquipSystem) m_Kernel.FindModule("EquipSystem");
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		Ini ini = new Ini(m_Kernel.GetWorkPath() + "/Resource/role/RoleProperty.ini");
		if (!ini.LoadIniFile())
		{
			m_Kernel.Trace("RoleProperty.ini not find!");
			return false;
		}
		for (int i = 0; i < KEYS.length; i++)
		{
			// A missing key reads as 0; a non-numeric value throws and fails thread init.
			m_Config[i] = Integer.parseInt(ini.GetKeyValue("RoleProperty", KEYS[i], "0"));
		}
		return true;
	}

	@Override
	public void RefreshRoleProperty(FIXEDNESSID player, int reason)
	{
		int level = m_Kernel.QueryInt(player, PropertyIndex.Level);
		// The same index in base and add pairs a stat with its allocated points.
		int[] base = { PropertyIndex.Strength, PropertyIndex.Agility, PropertyIndex.Stamina };
		int[] add = { PropertyIndex.StrengthAdd, PropertyIndex.AgilityAdd, PropertyIndex.StaminaAdd };
		int[] value = new int[3];
		for (int i = 0; i < 3; i++)
		{
			// Example: base 10, LevelAdd 2, level 5, 250 points and equipment 3 give 10 + 8 + 2 +
			// 3 = 23; integer division drops the other 50 points.
			value[i] = m_Config[i] + (level - 1) * m_Config[3] + m_Kernel.QueryInt(player, add[i]) / 100 + EquipSum(player, base[i]);
			m_Kernel.SetInt(player, base[i], value[i]);
		}
		// Derived stats use the computed values, not a fresh query, so they already include
		// equipment base stats; Agility feeds both Defense and MaxMP.
		m_Kernel.SetInt(player, PropertyIndex.Attack, value[0] * m_Config[4] + EquipSum(player, PropertyIndex.Attack));
		m_Kernel.SetInt(player, PropertyIndex.Defense, value[1] * m_Config[5] + EquipSum(player, PropertyIndex.Defense));
		m_Kernel.SetInt(player, PropertyIndex.MaxHP, value[2] * m_Config[6] + EquipSum(player, PropertyIndex.MaxHP));
		m_Kernel.SetInt(player, PropertyIndex.MaxMP, value[1] * m_Config[7] + EquipSum(player, PropertyIndex.MaxMP));
	}

	/** 身上起作用的装备(EquipEffect 非 0; 等级或职业不符的装备被锁定)的某属性之和 */
	int EquipSum(FIXEDNESSID player, int prop)
	{
		int sum = 0;
		// EquipSum runs once per property, so a full refresh walks every slot seven times: three
		// base stats plus four derived.
		for (int pos = 0; pos < EquipSystem.EQUIP_POS_COUNT; pos++)
		{
			FIXEDNESSID equip = m_EquipSystem.GetEquipByPos(player, pos);
			if (m_Kernel.QueryInt(equip, PropertyIndex.EquipEffect) != 0)
			{
				sum += m_Kernel.QueryInt(equip, prop);
			}
		}
		return sum;
	}
}
