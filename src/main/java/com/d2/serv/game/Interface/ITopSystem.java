/*
 * Adds nothing to IModule; it only gives this module a type of its own.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ITopSystem extends IModule
{
}
