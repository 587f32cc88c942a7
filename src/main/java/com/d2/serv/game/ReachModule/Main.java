/*
 * Registers LookSystem and ReachSystem with the module creator under their class names.
 */
package com.d2.serv.game.ReachModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new LookSystem(), "LookSystem");
		RegisterModule(new ReachSystem(), "ReachSystem");
	}
}
