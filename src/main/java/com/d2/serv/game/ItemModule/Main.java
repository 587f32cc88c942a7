/*
 * Registers the five item modules under the names FindModule looks up; PackSystem relies on the
 * names ContainerSystem and ItemBaseSystem.
 */
package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new ItemBaseSystem(), "ItemBaseSystem");
		RegisterModule(new PackSystem(), "PackSystem");
		RegisterModule(new ContainerSystem(), "ContainerSystem");
		RegisterModule(new TollGateSystem(), "TollGateSystem");
		RegisterModule(new EnergySystem(), "EnergySystem");
	}
}
