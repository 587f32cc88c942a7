/*
 * Declares a module contract of two per-player calls, one returning nothing and one returning a
 * boolean.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ITailBeastSystem extends IModule
{
	void EntryTailScene(FIXEDNESSID player);
	boolean IsInTailScene(FIXEDNESSID player);
}
