/*
 * Declares a module contract with a single void call taking one player FIXEDNESSID.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IDayGoalSystem extends IModule
{
	void TestClear(FIXEDNESSID player);
}
