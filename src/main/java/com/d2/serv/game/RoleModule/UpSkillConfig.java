/*
 * Holds per-skill upgrade settings given through its setters; every lookup answers 0 for a skill
 * it has not been given.
 */
package com.d2.serv.game.RoleModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 技能升级配置: UpSkilCfg.ini 的每个技能和 UpSkillLimit.ini 的升级等级限制
 */
class UpSkillConfig
{
	/** 技能id -> {最高等级, Precursor}, 按配置顺序 */
	private LinkedHashMap<Integer, int[]> m_SkillCfg = new LinkedHashMap<Integer, int[]>();
	/** 技能id -> 第 n 项为技能从 n 级升级所需的人物等级 */
	private HashMap<Integer, ArrayList<Integer>> m_UpSkillLimit = new HashMap<Integer, ArrayList<Integer>>();

	void SetSkillCfg(Integer skillId, String pops, int preSkill, int preLevel, int maxLevel, int needPoint, int group, int upMaxLevel, int precursor)
	{
		// Only the max level and precursor are kept; a MaxLevel of 0 or below falls back to
		// upMaxLevel, and a repeated id overwrites the entry but keeps its first position.
		m_SkillCfg.put(skillId, new int[] { maxLevel > 0 ? maxLevel : upMaxLevel, precursor });
	}

	/**
	 * The list is stored by reference, so later changes to it by the caller show here.
	 */
	void AddUpSkillLimit(Integer skillId, ArrayList<Integer> levels)
	{
		m_UpSkillLimit.put(skillId, levels);
	}

	ArrayList<Integer> GetSkillLab()
	{
		// Returns a new list in configuration order, so callers can change it without touching the
		// map.
		return new ArrayList<Integer>(m_SkillCfg.keySet());
	}

	/** 1 为主技能 */
	int GetSkillPrecursor(int skillId)
	{
		int[] cfg = m_SkillCfg.get(skillId);
		return cfg == null ? 0 : cfg[1];
	}

	/** 技能最高等级: MaxLevel, 未配置(-1)时为 UpMaxLevel; 未知技能为 0 */
	int GetSkillMaxLev(int skillId)
	{
		int[] cfg = m_SkillCfg.get(skillId);
		return cfg == null ? 0 : cfg[0];
	}

	/** 技能从 curLevel 级升级所需的人物等级; 没有限制时为 0 */
	int GetUpSkillLimit(int skillId, int curLevel)
	{
		ArrayList<Integer> levels = m_UpSkillLimit.get(skillId);
		// The index is the current skill level; with list [0, 10, 20], level 1 needs 10 and levels
		// 3 and up have no limit.
		return levels == null || curLevel >= levels.size() ? 0 : levels.get(curLevel);
	}
}
