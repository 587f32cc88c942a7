/*
 * A minimal IModule whose Initialize keeps the kernel. m_Kernel is static, so every subclass
 * shares the one kernel set by the latest Initialize call.
 */
package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

/**
 * 只保存内核的模块: Initialize 记下内核, ThreadInitialize 和 Destroy 无事可做。
 * 小模块继承它, 只覆盖各自需要的部分。
 */
public class BaseModule implements IModule
{
	protected static IKernel m_Kernel;

	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel)
	{
		return true;
	}

	public boolean Destroy()
	{
		return true;
	}
}
