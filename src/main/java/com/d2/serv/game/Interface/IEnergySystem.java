/*
 * Declares one query: how much energy a player can still gain.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IEnergySystem extends IModule
{
	/** 还能增加的精力, <= 0 表示已满 */
	int CanIncEnergy(FIXEDNESSID player);
}
