package com.d2.serv.game.CommonModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * 公共模块: 脚本接口 JsScriptSystem(填写索引表, 接收 domain 的宣布)。
 */
public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new JsScriptSystem(), "JsScriptSystem");
	}
}
