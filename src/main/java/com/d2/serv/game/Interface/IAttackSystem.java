/*
 * Declares a single yes-or-no check taking an npc and a player.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IAttackSystem extends IModule
{
	boolean CanAttack(FIXEDNESSID npc, FIXEDNESSID player);
}
