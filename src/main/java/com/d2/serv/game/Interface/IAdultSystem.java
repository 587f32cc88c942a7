/*
 * Declares a module contract of three per-player calls, each taking a FIXEDNESSID and returning a
 * float, nothing, or an int.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IAdultSystem extends IModule
{
	float QueryAdultIncomeMul(FIXEDNESSID player);
	void UpdateAddLoginCount(FIXEDNESSID player, int iCount);
	int LoadPlayerAddDayRewardInfo(FIXEDNESSID player);
	
}
