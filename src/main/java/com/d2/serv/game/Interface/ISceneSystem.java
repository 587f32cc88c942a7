/*
 * Module contract for checked and unchecked scene switches, sending an offline player home, and a
 * nation's home scene id.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ISceneSystem extends IModule
{
	void OfflineGoHome(FIXEDNESSID player);

	int GetHomeSceneId(int nation);

	void SwitchSceneUnCheck(FIXEDNESSID player, int sceneId);

	void SwitchScene(FIXEDNESSID player, int sceneId);
}
