package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.ISkillSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

/**
 * 玩家出战技能: ActiveSkillRec (0 技能id, 1 使用等级) 为当前技能树页 UseSkillRec 中已装备的技能, 按格子顺序
 */
public class SkillSystem implements ISkillSystem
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
	public void RefreshPlayerSkill(FIXEDNESSID player)
	{
		m_Kernel.ClearRecord(player, RecordIndex.ActiveSkillRec);
		int begin = m_Kernel.QueryInt(player, PropertyIndex.CurSkillTreeIndex) * RoleBaseSystem.MaxSkillCount;
		for (int row = begin; row < begin + RoleBaseSystem.MaxSkillCount; row++)
		{
			int skillId = m_Kernel.QueryRecordInt(player, RecordIndex.UseSkillRec, row, 0);
			if (skillId > 0)
			{
				VarList vars = new VarList();
				vars.AddInt(skillId);
				vars.AddInt(m_Kernel.QueryRecordInt(player, RecordIndex.UseSkillRec, row, 2));
				m_Kernel.AddRecordRows(player, RecordIndex.ActiveSkillRec, -1, vars);
			}
		}
	}
}
