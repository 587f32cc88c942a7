/*
 * Module contract for checking team membership and listing a player's teammates in sequence order.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface ITeamSystem extends IModule
{
	boolean IsInTeam(FIXEDNESSID player);

	/** 队员(按顺序), 没有队伍时 null 或空 */
	VarList GetMemberBySeq(FIXEDNESSID player);
}
