package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

/**
 * A module that Main registers but that nothing in this code reaches yet: it loads nothing and
 * registers no handler.
 */
public class PlainModule implements IModule
{
	public boolean Initialize(IKernel kernel)
	{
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
