/*
 * Declares one operation that resets a player's prizes for a card type.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ICardBoxSystem extends IModule
{
	void resetPrize(FIXEDNESSID player, int cardType);
}
