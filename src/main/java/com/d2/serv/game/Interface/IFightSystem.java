/*
 * Declares a check for whether a player may fight and two fight forms: against configs with a
 * returned result, or against objects with none.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.Fight;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IFightSystem extends IModule
{
	boolean CanFight(FIXEDNESSID player, int mode);

	/** 返回胜负, 0 为输 */
	int Fight(FIXEDNESSID[] attackers, Fight[] defenders, int reason, VarList args);

	void Fight(FIXEDNESSID[] attackers, FIXEDNESSID[] targets);
}
