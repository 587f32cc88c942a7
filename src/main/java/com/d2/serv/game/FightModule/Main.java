/*
 * Registers the fight, team and attack modules under their lookup names, in that order.
 */
package com.d2.serv.game.FightModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new FightSystem(), "FightSystem");
		RegisterModule(new TeamSystem(), "TeamSystem");
		RegisterModule(new AttackSystem(), "AttackSystem");
	}
}
