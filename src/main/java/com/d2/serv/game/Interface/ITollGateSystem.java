/*
 * Module contract; TollGateSystem implements it by matching the player's LogicSceneID against
 * configured scenes.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ITollGateSystem extends IModule
{
	boolean IsInTollGateScene(FIXEDNESSID player);
}
