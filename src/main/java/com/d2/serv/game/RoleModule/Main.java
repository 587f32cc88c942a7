/*
 * Registers the seven role modules under their class names; LevelSystem later finds AdultSystem
 * and RefreshSystem by the names given here.
 */
package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * 模块创建辅助类(继承IModuleCreator)
 */
public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new RoleBaseSystem(), "RoleBaseSystem");
		RegisterModule(new AdultSystem(), "AdultSystem");
		RegisterModule(new LevelSystem(), "LevelSystem");
		RegisterModule(new CapitalSystem(), "CapitalSystem");
		RegisterModule(new RefreshSystem(), "RefreshSystem");
		RegisterModule(new SkillSystem(), "SkillSystem");
		RegisterModule(new StateSystem(), "StateSystem");
	}
}
