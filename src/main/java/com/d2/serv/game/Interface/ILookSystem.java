/*
 * Declares one call that shows items to a player, given a type, config, two strings, args and a
 * flag.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ILookSystem extends IModule
{
	void ShowItems(FIXEDNESSID player, int type, String config, String s2, String s3, VarList args, boolean flag);
}
