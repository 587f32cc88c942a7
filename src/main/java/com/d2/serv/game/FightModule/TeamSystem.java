package com.d2.serv.game.FightModule;

import com.d2.serv.game.Interface.ITeamSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.RecordIndex;

// 队伍模块: 队伍是玩家的 TeamRec(第 0 列为队员名, 没有行即不在队伍中)。这里的代码没有组队的途径。
public class TeamSystem implements ITeamSystem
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
	public boolean IsInTeam(FIXEDNESSID player)
	{
		return m_Kernel.GetRecordRows(player, RecordIndex.TeamRec) > 0;
	}

	// 在线的队员, 按 TeamRec 的顺序
	@Override
	public VarList GetMemberBySeq(FIXEDNESSID player)
	{
		VarList members = new VarList();
		for (int i = 0; i < m_Kernel.GetRecordRows(player, RecordIndex.TeamRec); i++)
		{
			FIXEDNESSID member = m_Kernel.GetPlayer(m_Kernel.QueryRecordString(player, RecordIndex.TeamRec, i, 0));
			if (m_Kernel.Exists(member))
				members.AddObject(member);
		}
		return members;
	}
}
