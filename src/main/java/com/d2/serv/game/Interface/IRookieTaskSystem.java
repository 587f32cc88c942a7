/*
 * Module contract that answers whether a player has completed the rookie task.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IRookieTaskSystem extends IModule
{
	boolean IsCompleteRookieTask(FIXEDNESSID player);
}
