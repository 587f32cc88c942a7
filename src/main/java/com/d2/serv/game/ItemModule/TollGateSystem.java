/*
 * Loads a comma-separated list of scene ids at thread start and answers whether a player's
 * LogicSceneID is one of them.
 */
package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Interface.ITollGateSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Toll-gate scenes are the scene ids listed in SceneID of Resource/tollgate/TollGateScene.ini.
 */
public class TollGateSystem extends BaseModule implements ITollGateSystem
{
	/**
	 * Static and only ever appended to, so it is shared by every instance and keeps its ids across
	 * repeated loads.
	 */
	static List<Integer> m_Scenes = new ArrayList<Integer>();

	public boolean ThreadInitialize(IKernel kernel)
	{
		Ini ini = new Ini(m_Kernel.GetWorkPath() + "/Resource/tollgate/TollGateScene.ini");
		if (!ini.LoadIniFile())
		{
			m_Kernel.Trace(ini + " load err!!");
			return false;
		}
		// Each entry is trimmed, so "3, 7" gives 3 and 7; an entry that is not an integer makes
		// parseInt throw.
		for (String scene : ini.GetKeyValue("TollGate", "SceneID", "").split(","))
			m_Scenes.add(Integer.parseInt(scene.trim()));
		return true;
	}

	public boolean IsInTollGateScene(FIXEDNESSID player)
	{
		// The int is boxed, so contains compares by value; a player without the property reads 0.
		return m_Scenes.contains(m_Kernel.QueryInt(player, PropertyIndex.LogicSceneID));
	}
}
