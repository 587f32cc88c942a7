package com.d2.serv.game.CommonModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new JsScriptSystem(), "JsScriptSystem");
	}
}
