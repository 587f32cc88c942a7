/*
 * Turns a fight result into a player log entry through the kernel and keeps no state of its own.
 */
package com.d2.serv.game.DropModule;

import com.d2.serv.game.Interface.IDropLogSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.LogDefine;

// 战斗结果统计, 记入玩家日志 300(关卡战斗: 胜负, 次数)
public class DropLogSystem extends BaseModule implements IDropLogSystem
{

	@Override
	public void UpDataFightWin(FIXEDNESSID player, int win, int n)
	{
		// Win and count are stored as strings in the second and third text slots; the other slots
		// stay empty.
		m_Kernel.SavePlayerLog(player, LogDefine.LOG_TYPE_TOLLGATEFIGHT, "", String.valueOf(win), String.valueOf(n), "", "", "");
	}
}
