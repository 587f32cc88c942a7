/*
 * Registers the card box and card home modules under the names used to look them up.
 */
package com.d2.serv.game.CardHomeModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * 模块创建辅助类: 卡牌背包和卡牌屋
 */
public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new CardBoxSystem(), "CardBoxSystem");
		RegisterModule(new CardHomeSystem(), "CardHomeSystem");
	}
}
