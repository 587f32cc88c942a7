/*
 * Declares a module contract that adds no methods beyond those inherited from IModule.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IReachSystem extends IModule
{
	
}
