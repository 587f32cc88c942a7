/*
 * Declares one call that records a fight result and count for a player.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IDropLogSystem extends IModule
{
	void UpDataFightWin(FIXEDNESSID player, int win, int count);
}
