/*
 * Reads the energy cap once at thread start into a static field and reports how far a player's
 * Energy property is below it.
 */
package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Interface.IEnergySystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PropertyIndex;

/**
 * A player's energy (property Energy) goes up to MaxEnergy of Resource/role/Energy.ini.
 */
public class EnergySystem extends BaseModule implements IEnergySystem
{
	/**
	 * Shared by every instance; it is 0 until ThreadInitialize runs, and also 0 when the MaxEnergy
	 * key is absent.
	 */
	static int m_MaxEnergy;

	public boolean ThreadInitialize(IKernel kernel)
	{
		Ini ini = new Ini(m_Kernel.GetWorkPath() + "/Resource/role/Energy.ini");
		if (!ini.LoadIniFile())
		{
			m_Kernel.Trace(ini + " load err!!");
			return false;
		}
		m_MaxEnergy = Integer.parseInt(ini.GetKeyValue("Energy", "MaxEnergy", "0"));
		return true;
	}

	public int CanIncEnergy(FIXEDNESSID player)
	{
		// Cap minus current energy: a cap of 100 with 70 energy gives 30, and energy above the cap
		// gives a negative value.
		return m_MaxEnergy - m_Kernel.QueryInt(player, PropertyIndex.Energy);
	}
}
