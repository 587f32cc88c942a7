package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.PropertyIndex;

/**
 * 玩家资金: 类型 0 金钱, 1, 2 金币, 3 各存于玩家属性 Capital0 至 Capital3。
 * 每次变动以 LOG_TYPE_CAPITAL 记日志: 类型, 变动值, 原因, 变动后余额。
 */
public class CapitalSystem implements ICapitalSystem
{
	static IKernel m_Kernel;

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		return true;
	}

	@Override
	public boolean Destroy()
	{
		return true;
	}

	/** 资金类型对应的属性, 未知类型为 -1 */
	static int CapitalProp(int type)
	{
		int[] props = { PropertyIndex.Capital0, PropertyIndex.Capital1, PropertyIndex.Capital2, PropertyIndex.Capital3 };
		return type >= 0 && type < props.length ? props[type] : -1;
	}

	@Override
	public int CanDecCapital(FIXEDNESSID player, int type, int value, int reason)
	{
		return Math.min(m_Kernel.QueryInt(player, CapitalProp(type)), value);
	}

	@Override
	public void DecCapital(FIXEDNESSID player, int type, int value, int reason, String note)
	{
		Change(player, type, -value, reason, "", note);
	}

	@Override
	public void DecCapital(FIXEDNESSID player, int type, int value, int reason, String desc, String note)
	{
		Change(player, type, -value, reason, desc, note);
	}

	@Override
	public void IncCapital(FIXEDNESSID player, int type, int value, int reason, String note)
	{
		Change(player, type, value, reason, "", note);
	}

	void Change(FIXEDNESSID player, int type, int value, int reason, String desc, String note)
	{
		int prop = CapitalProp(type);
		m_Kernel.IncInt(player, prop, value);
		m_Kernel.SavePlayerLog(player, LogDefine.LOG_TYPE_CAPITAL, m_Kernel.GetAccount(player), String.valueOf(type), String.valueOf(value),
				String.valueOf(reason), String.valueOf(m_Kernel.QueryInt(player, prop)), desc + " " + note);
	}
}
