/*
 * Lets modules query, take and give a player's amounts of a given type, each call carrying a
 * reason code.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ICapitalSystem extends IModule
{
	/** 可扣除的数量(不足时小于 value) */
	int CanDecCapital(FIXEDNESSID player, int type, int value, int reason);

	void DecCapital(FIXEDNESSID player, int type, int value, int reason, String note);

	/**
	 * Overload that also takes a description before the note.
	 */
	void DecCapital(FIXEDNESSID player, int type, int value, int reason, String desc, String note);

	void IncCapital(FIXEDNESSID player, int type, int value, int reason, String note);
}
