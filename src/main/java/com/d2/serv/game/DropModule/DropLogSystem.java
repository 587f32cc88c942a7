package com.d2.serv.game.DropModule;

import com.d2.serv.game.Interface.IDropLogSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;

// 战斗结果统计, 记入玩家日志 300(关卡战斗: 胜负, 次数)
public class DropLogSystem implements IDropLogSystem
{
	static IKernel m_Kernel = null;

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
	public void UpDataFightWin(FIXEDNESSID player, int win, int n)
	{
		m_Kernel.SavePlayerLog(player, 300, "", String.valueOf(win), String.valueOf(n), "", "", "");
	}
}
