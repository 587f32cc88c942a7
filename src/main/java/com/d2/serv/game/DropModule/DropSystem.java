package com.d2.serv.game.DropModule;

import com.d2.serv.game.Interface.IDropSystem;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;

// 掉落模块: 这里的代码只登记和保存它, 尚未调用它的方法
public class DropSystem implements IDropSystem
{
	@Override
	public boolean Initialize(IKernel kernel)
	{
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		return true;
	}

	@Override
	public boolean Destroy()
	{
		return true;
	}
}
