/*
 * Module contract for ring exchange; its OnTestRemove and OnTestAdd have the signature that
 * ContainerSystem.Ask invokes on box owners, where an answer of 1 allows the move.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IRingExchangeSystem extends IModule
{
	int OnSelectExChangeLevel(FIXEDNESSID player, int selectMenuId);

	int OnTestRemove(FIXEDNESSID player, VarList args);

	int OnTestAdd(FIXEDNESSID player, VarList args);
}
