/*
 * Registers the scene module under the name SceneSystem.
 */
package com.d2.serv.game.SceneModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new SceneSystem(), "SceneSystem");
	}
}
