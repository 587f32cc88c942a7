package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.IStateSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Public.PropertyIndex;

/**
 * 对象状态, 存于属性 State: 0 正常(清除所有状态), 2 死亡
 */
public class StateSystem implements IStateSystem
{
	static IKernel m_Kernel;

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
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

	@Override
	public void ChangeState(FIXEDNESSID obj, int state)
	{
		m_Kernel.SetInt(obj, PropertyIndex.State, state);
	}
}
