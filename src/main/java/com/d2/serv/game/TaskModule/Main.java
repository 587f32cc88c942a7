/*
 * Registers the task, rookie-task and day-goal modules; TaskSystem reaches RookieTaskSystem
 * through its static fields.
 */
package com.d2.serv.game.TaskModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * 模块创建辅助类(继承IModuleCreator)
 */
public class Main extends IModuleCreator
{
	public Main()
	{
		RegisterModule(new TaskSystem(), "TaskSystem");
		RegisterModule(new RookieTaskSystem(), "RookieTaskSystem");
		RegisterModule(new DayGoalSystem(), "DayGoalSystem");
	}
}
