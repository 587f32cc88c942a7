/*
 * Declares nothing beyond IModule; it only names the module's type.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ICompeteSystem extends IModule
{
}
