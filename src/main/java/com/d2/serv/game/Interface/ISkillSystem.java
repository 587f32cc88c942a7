/*
 * Module contract with one method that refreshes a player's skills.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ISkillSystem extends IModule
{
	void RefreshPlayerSkill(FIXEDNESSID player);
}
