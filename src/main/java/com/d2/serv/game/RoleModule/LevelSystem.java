/*
 * Stores level and experience on the player and raises the level from a table loaded once at
 * thread start. Every exp entry point ends in AddExpValue, which carries exp across as many levels
 * as it covers, then sets Exp and Level together. Initialize must run first, since it fetches the
 * adult module used for the income multiplier and the refresh module called after a level gain.
 */
package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.IAdultSystem;
import com.d2.serv.game.Interface.ILevelSystem;
import com.d2.serv.game.Interface.IRefreshSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.HashMap;

/**
 * 经验和升级: 等级表 Resource/role/LevelExp.ini 的 [Level] 节, 每行 "等级=升到下一级所需经验,波表等级倍数,每场战斗的经验",
 * 表中最后一级的下一级为最高级, 最高级不再获得经验。升级后发命令 1 (参数: 所升级数), 由 RoleBaseSystem 学技能、给属性点。
 * 经验倍数为玩家属性 ExpMul (0 算作 1) 乘以防沉迷收益倍数 (AdultSystem.QueryAdultIncomeMul)。
 */
public class LevelSystem extends BaseModule implements ILevelSystem
{
	static IAdultSystem m_AdultSystem;
	static IRefreshSystem m_RefreshSystem;
	/** 等级 -> {升到下一级所需经验, 波表等级倍数, 每场战斗的经验} */
	static HashMap<Integer, int[]> m_LevelTable = new HashMap<Integer, int[]>();

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_AdultSystem = (IAdultSystem) m_Kernel.FindModule("AdultSystem");
		m_RefreshSystem = (IRefreshSystem) m_Kernel.FindModule("RefreshSystem");
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		Ini ini = new Ini(m_Kernel.GetWorkPath() + "/Resource/role/LevelExp.ini");
		// A file that fails to load and a file without a [Level] section both fail thread init.
		int sec = ini.LoadIniFile() ? ini.FindSection("Level") : -1;
		if (sec < 0)
		{
			m_Kernel.Trace("LevelExp.ini not find!");
			return false;
		}
		for (int i = 0; i < ini.GetKeyCount(sec); i++)
		{
			// A row with fewer than three comma fields, or with non-numeric text, throws here.
			String[] values = ini.GetKeyValue(sec, i, "0,1,0").split(",");
			int[] row = new int[3];
			for (int n = 0; n < 3; n++)
			{
				row[n] = Integer.parseInt(values[n].trim());
			}
			// Key names are the level numbers, so a non-numeric key throws.
			m_LevelTable.put(Integer.valueOf(ini.GetIndexKeyName(sec, i, "0")), row);
		}
		return true;
	}

	/** 玩家当前等级的表行, 最高级为全 0 */
	int[] LevelRow(FIXEDNESSID player)
	{
		// A level absent from the table, including every level past the last row, gets a fresh
		// all-zero row, so GetNextLevelExp returns 0 and CanAddExp refuses exp there.
		return m_LevelTable.getOrDefault(m_Kernel.QueryInt(player, PropertyIndex.Level), new int[3]);
	}

	@Override
	public int GetNextLevelExp(FIXEDNESSID player)
	{
		return LevelRow(player)[0];
	}

	@Override
	public boolean CanAddExp(FIXEDNESSID player, int nExp)
	{
		// Rejects zero or negative amounts and any player at the top level, where next-level exp
		// is 0.
		return nExp > 0 && GetNextLevelExp(player) > 0;
	}

	@Override
	public int AddExp(FIXEDNESSID player, int nValue)
	{
		// Multiplies by ExpMul and the adult income multiplier; the int cast drops any fractional
		// part of the product.
		return AddExpValue(player, (int) (nValue * GetAddExpMul(player) * m_AdultSystem.QueryAdultIncomeMul(player)), true);
	}

	@Override
	public boolean AddExpNoMul(FIXEDNESSID player, int nValue)
	{
		// True only when some exp was actually added after the top-level trim.
		return AddExpValue(player, nValue, true) > 0;
	}

	@Override
	public int AddExpWithOutHint(FIXEDNESSID player, int nValue)
	{
		// Same multipliers as AddExp, but no hint is sent to the player.
		return AddExpValue(player, (int) (nValue * GetAddExpMul(player) * m_AdultSystem.QueryAdultIncomeMul(player)), false);
	}

	@Override
	public int GetExpLevelMul(FIXEDNESSID player)
	{
		return LevelRow(player)[1];
	}

	@Override
	public int AddExpByLevelMul(FIXEDNESSID player, int nExp)
	{
		// Example: 50 exp at a level whose multiplier column is 3 becomes 150 before the AddExp
		// multipliers.
		return AddExp(player, nExp * GetExpLevelMul(player));
	}

	@Override
	public boolean DecExp(FIXEDNESSID player, int Exp)
	{
		// A negative amount or one larger than current Exp fails with no change, so Exp never goes
		// below zero here; Level is never lowered.
		if (Exp < 0 || Exp > m_Kernel.QueryInt(player, PropertyIndex.Exp))
		{
			return false;
		}
		m_Kernel.IncInt(player, PropertyIndex.Exp, -Exp);
		return true;
	}

	/** 普通战斗得表中的每场战斗经验, 其他战斗得两倍; 返回所得经验, 供前端显示 */
	@Override
	public int AddExpByMul(FIXEDNESSID player, int bIsNormalBattle, boolean bUseExpMul)
	{
		// Example: table battle exp 40 gives 40 for a normal battle and 80 for any other.
		int exp = LevelRow(player)[2] * (bIsNormalBattle != 0 ? 1 : 2);
		return bUseExpMul ? AddExp(player, exp) : AddExpValue(player, exp, true);
	}

	@Override
	public int GetAddExpMul(FIXEDNESSID player)
	{
		// Any ExpMul of 0 or below counts as 1.
		return Math.max(1, m_Kernel.QueryInt(player, PropertyIndex.ExpMul));
	}

	/**
	 * 加经验并逐级升级, 返回实际增加的经验(到达最高级时多余的经验不计)
	 */
	int AddExpValue(FIXEDNESSID player, int value, boolean hint)
	{
		// A non-positive value or a top-level player adds nothing and sends no hint.
		if (!CanAddExp(player, value))
		{
			return 0;
		}
		int oldLevel = m_Kernel.QueryInt(player, PropertyIndex.Level);
		int level = oldLevel;
		// The Exp property is progress within the current level, so the added value starts from
		// it.
		int exp = m_Kernel.QueryInt(player, PropertyIndex.Exp) + value;
		int need;
		// Each pass pays the current level's requirement and moves up one level; the loop stops
		// when exp no longer covers the next requirement or a level with requirement 0 is reached.
		// Example: levels 1 and 2 need 100 and 200; Exp 50 plus 300 is 350, minus 100 reaches
		// level 2 with 250, minus 200 reaches level 3 with 50.
		while ((need = m_LevelTable.getOrDefault(level, new int[3])[0]) > 0 && exp >= need)
		{
			exp -= need;
			level++;
		}
		// At the top level the leftover exp is dropped and taken off the return value; in the
		// example above, if level 3 is the top, the 50 left over makes the call return 250.
		if (need == 0)
		{
			value -= exp;
			exp = 0;
		}
		// Both properties are written even when the level is unchanged.
		m_Kernel.SetInt(player, PropertyIndex.Exp, exp);
		m_Kernel.SetInt(player, PropertyIndex.Level, level);
		if (hint)
		{
			VarList vars = new VarList();
			vars.AddInt(value);
			// The hint shows the value after the top-level trim, not the amount passed in.
			m_Kernel.SysInfo(player, 1, "Level_Sysinfo_100", vars);
		}
		// The command carries the number of levels gained, which can be more than one for a large
		// add.
		if (level > oldLevel)
		{
			VarList args = new VarList();
			args.AddInt(level - oldLevel);
			m_Kernel.Command(player, 1, args);
			// Refresh runs after Level is set, so derived stats use the new level.
			m_RefreshSystem.RefreshRoleProperty(player, 1);
		}
		return value;
	}
}
