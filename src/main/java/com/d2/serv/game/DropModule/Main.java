/*
 * Registers the drop module and its fight-log companion under their lookup names.
 */
package com.d2.serv.game.DropModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new DropSystem(), "DropSystem");
		RegisterModule(new DropLogSystem(), "DropLogSystem");
	}
}
