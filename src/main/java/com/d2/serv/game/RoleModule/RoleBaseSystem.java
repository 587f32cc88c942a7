/*
 * Manages a player's role growth: attribute points, skill learning, and placing skills into
 * per-tab skill bars. Initialize caches the kernel and sibling modules in static fields, and it
 * must run before ThreadInitialize, which registers callbacks and loads the configuration tables
 * through LoadResource. Kernel callbacks are static and reach instance state through m_This.
 * Skills are learned at random from lists built out of the skill configuration and stored in
 * UpSkillRec, one row per owned skill. Equipped skills live in UseSkillRec, with each tab owning a
 * block of MaxSkillCount rows. Every change ends with RefreshPlayerSkill and/or
 * RefreshRoleProperty so that derived values are recomputed.
 */
package com.d2.serv.game.RoleModule;

import com.d2.serv.game.Interface.ICapitalSystem;
import com.d2.serv.game.Interface.IJsScriptSystem;
import com.d2.serv.game.Interface.IRefreshSystem;
import com.d2.serv.game.Interface.IRoleBaseSystem;
import com.d2.serv.game.Interface.ISkillSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogDefine;
import com.d2.serv.game.Public.LogicTool;
import com.d2.serv.game.Public.PropertyIndex;
import com.d2.serv.game.Public.RecordIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Record column layouts as used in this class: UpSkillRec is [skill id, learned level, flag], and
 * UseSkillRec is [skill id, learned level, chosen level].
 */
public class RoleBaseSystem implements IRoleBaseSystem {
	static IKernel m_Kernel;
	/**
	 * Lets the static kernel callbacks call the instance methods, such as the skill learning
	 * helpers, that read m_PrimarySkill and m_SecondarySkill.
	 */
	static RoleBaseSystem m_This;
	static IRefreshSystem m_RefreshSystem;
	static IJsScriptSystem m_JsScriptSystem;
	static ICapitalSystem m_CapitalSystem;
	static ISkillSystem m_SkillSystem;
	
	/**
	 * One entry per level, filled from LevelPoint.ini, with the list index equal to the level key.
	 */
	private class LevelPoint
	{
		int levelpoint; //升级可得升级点
		int skillpoint; //升级可得技能点
	}
	
	/**
	 * Every configured skill id, taken from m_UpSkillConfig after loading; LoadResource splits it
	 * into the two lists below.
	 */
	ArrayList<Integer> m_SkillLab= new ArrayList<Integer>();
	/**
	 * Skills whose precursor value is 1. These are learned only through LearnPrimarySkill and
	 * cannot be equipped by OnCustomAddSkill.
	 */
	ArrayList<Integer> m_PrimarySkill= new ArrayList<Integer>();
	/**
	 * All other positive skill ids, learned through LearnSecondarySkill with no player level
	 * requirement.
	 */
	ArrayList<Integer> m_SecondarySkill= new ArrayList<Integer>();
	
	static UpSkillConfig m_UpSkillConfig= new UpSkillConfig();
	
	/**
	 * Indexed by player level in OnCommandLevelUp. It is left empty when the level keys in the
	 * file are not the sequence 0, 1, 2 and so on.
	 */
	static List<LevelPoint> m_LevelPoint = new ArrayList<LevelPoint>();
	
	//升级属性配置
	private static final int ADD_STRENGTH = 0;
	/**
	 * Attribute type codes 0 to 2. OnCustomDelPoint takes them as its type argument, and they are
	 * sent back to the client in command 62.
	 */
	private static final int ADD_AGILITY = 1;
	private static final int ADD_STAMINA = 2;
	
	//重置技能配置
	private static final int RESET_SKILL_CAPITAL = 8;
	
	//清除加点
	private static int m_RestCapitalType = 0;
	/**
	 * Cost per refunded attribute point when clearing all points. Both this value and the capital
	 * type can be overridden by the pointconfig section.
	 */
	private static int m_RestCapitalValue = 100;
	
	/**
	 * Rows per tab in UseSkillRec. A slot maps to row tab*10+slot, so tab 1 slot 3 is row 13.
	 */
	public static final int MaxSkillCount=10;
	
	public static final int MaxSkillTreeTab = 3;
	
	/**
	 * 3 tabs times 10 rows gives 30, the row count that UseSkillRec is padded to.
	 */
	private static final int MaxSkillRows = 30;
	
	/**
	 * Only slots 0 to 5 of each tab's 10 rows can be addressed by client slot indexes.
	 */
	private static final int MaxCurOpenSkillCount = 6;
	
	/**
	 * Only resolves dependencies. Module lookups by name are cast straight to their interfaces.
	 */
	public boolean Initialize(IKernel kernel) {
		m_Kernel=kernel;
		m_This=this;
		
		m_RefreshSystem=(IRefreshSystem)m_Kernel.FindModule("RefreshSystem");
		m_JsScriptSystem=(IJsScriptSystem)m_Kernel.FindModule("JsScriptSystem");
		m_CapitalSystem=(ICapitalSystem)m_Kernel.FindModule("CapitalSystem");
		m_SkillSystem=(ISkillSystem)m_Kernel.FindModule("SkillSystem");
		
		return true;
	}

	/**
	 * Uses m_Kernel set in Initialize rather than the kernel parameter, so Initialize must have
	 * run first.
	 */
	public boolean ThreadInitialize(IKernel kernel) {
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 3, this.getClass(), "OnPlayerLoadAfter");
		m_Kernel.AddCallBack("Player", "OnFirstLogin", 3, this.getClass(), "OnPlayerFirstLogin");
		
		m_Kernel.AddCommand("Player", 1, 3, this.getClass(), "OnCommandLevelUp");
		
		m_Kernel.AddCustom(150, 3, this.getClass(), "OnCustomCloseSkillTree");
		
		m_Kernel.AddCustom(151, 3, this.getClass(), "OnCustomResetSkill");
		m_Kernel.AddCustom(152, 3, this.getClass(), "OnCustomAddSkill");
		m_Kernel.AddCustom(153, 3, this.getClass(), "OnCustomRemoveSkill");
		m_Kernel.AddCustom(154, 3, this.getClass(), "OnCustomRemoveAllSkill");
		m_Kernel.AddCustom(149, 3, this.getClass(), "OnCustomRemoveSetLevel");
		m_Kernel.AddCustom(686, 3, this.getClass(), "OnCustomSwitchSkillTreeIndex");
		m_Kernel.AddCustom(146, 3, this.getClass(), "OnCustomAddPoint");
		m_Kernel.AddCustom(147, 3, this.getClass(), "OnCustomDelPoint");
		m_Kernel.AddCustom(148, 3, this.getClass(), "OnCustomClearPoint");
		
		LoadResource();
		return true;
	}
	
	@Override
	public boolean Destroy() {
		return false;
	}
	
    //玩家首次上线
    public static int OnPlayerFirstLogin(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// Setup runs only when the first argument is 2, and all other values leave the player
    	// untouched.
    	if(args.IntValue(0) == 2)
    	{
    		m_Kernel.SetInt(self, PropertyIndex.Level, 1);
    		
    		m_Kernel.SetInt(self, PropertyIndex.HP, 99999);
    		m_Kernel.SetInt(self, PropertyIndex.MP, 99999);
    		m_Kernel.SetInt(self, PropertyIndex.Energy, 99999);
    		
    		m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_CREATEROLE, m_Kernel.GetAccount(self), m_Kernel.GetIP(self), "", "", "", "");
    		
    		// Pre-creates all 30 empty skill bar rows so that every tab*10+slot index exists
    		// before any slot is written.
    		for(int i = 0;i < MaxSkillRows;i++)
    		{
    			VarList vars = new VarList();
    			vars.AddInt(0);
    			vars.AddInt(0);
    			vars.AddInt(0);
    			m_Kernel.AddRecordRows(self, RecordIndex.UseSkillRec, -1, vars);
    		}
    		
    	}
    	return 1;
    }
    
    //玩家数据加载完成后回调
    public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	int curRows = m_Kernel.GetRecordRows(self, RecordIndex.UseSkillRec);
    	// Pads the record up to 30 rows when the loaded data holds fewer, keeping row indexes
    	// valid for the slot handlers. Existing rows are kept.
    	if(curRows < MaxSkillRows)
    	{
    		for(int i = curRows; i < MaxSkillRows; i++)
    		{
    			VarList vars = new VarList();
    			vars.AddInt(0);
    			vars.AddInt(0);
    			vars.AddInt(0);
    			m_Kernel.AddRecordRows(self, RecordIndex.UseSkillRec, -1, vars);
    		}    		
    	}
    	
    	int level = m_Kernel.QueryInt(self, PropertyIndex.Level);
    	
    	m_Kernel.SavePlayerLog(self, LogDefine.LOG_TYPE_LOAD, m_Kernel.GetAccount(self), m_Kernel.GetIP(self), String.valueOf(level), "", "", "");
    	
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 0);
    	
    	return 1;
    }
    
    /**
     * Adds addlevel rounds of skill learning and attribute points. Zero or negative counts are
     * ignored.
     */
    public static int OnCommandLevelUp(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	int addlevel = args.IntValue(0);
    	if (addlevel <= 0)
    	{
    		return 1;
    	}
    	int level =  m_Kernel.QueryInt(self, PropertyIndex.Level);
    	// Learning happens before the point loop and is based on the Level property read inside
    	// AutoAddPlayerSkill.
    	m_This.AutoAddPlayerSkill(self, addlevel, true);
    	// Each round adds the levelpoint entry at the current index, then moves the index down by
    	// one. For example, at level 5 with addlevel 3, the entries at 5, 4 and 3 are summed.
    	// Indexes at or past the table size add nothing.
    	for(int i = 0; i < addlevel; i++)
    	{
    		if (level < m_LevelPoint.size())
    		{
    			m_Kernel.IncInt(self, PropertyIndex.PropertyPoint, m_LevelPoint.get(level).levelpoint);
    		}
    		level--;
    	}
    	return 1;
    }
    
    /**
     * 自定义消息，玩家分配属性点
     */
    public static int OnCustomAddPoint(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	int point0 = args.IntValue(0);  //力量
    	int point1 = args.IntValue(1);  //敏捷
    	int point2 = args.IntValue(2);  //耐力
    	
    	int mypoint = m_Kernel.QueryInt(self, PropertyIndex.PropertyPoint);
    	// If the three ints overflow past Integer.MAX_VALUE, the sum wraps negative, and the
    	// allPoint < 0 test rejects it.
    	int allPoint = point0 + point1 + point2;
    	
    	if(point0 < 0 || point1 < 0 || point2 < 0 || allPoint < 0 || allPoint > mypoint)
    	{
    		return 1;
    	}
    	
    	m_Kernel.IncInt(self, PropertyIndex.PropertyPoint, -1*allPoint);
    	// Attribute bonuses are stored scaled by 100, so one point adds 100. Spending 2/1/0 points
    	// adds 200 and 100 and lowers PropertyPoint by 3.
    	m_Kernel.IncInt(self, PropertyIndex.StrengthAdd, point0*100);
    	m_Kernel.IncInt(self, PropertyIndex.AgilityAdd, point1*100);
    	m_Kernel.IncInt(self, PropertyIndex.StaminaAdd, point2*100);
    	
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 2);
    	
    	//给客户端发消息
    	VarList var = new VarList();
    	var.AddInt(point0);
    	var.AddInt(point1);
    	var.AddInt(point2);
    	var.AddInt(ADD_STRENGTH);
    	m_Kernel.Command(self, 62, var);
    	
    	return 1;
    }
    
    /**
     *自定义消息，清除玩家一个属性点
     */
    public static int OnCustomDelPoint(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// Refunds pointcount points from a single attribute. It requires the stored bonus to cover
    	// pointcount*100.
    	int type = args.IntValue(0);   //类型 0力量 1敏捷 2耐力
    	if (type < 0 || type > 2)
    	{
    		return 1;
    	}
    	int pointcount = args.IntValue(1);   //点数
    	if (pointcount <= 0)
    	{
    		return 1;
    	}
    	switch(type)
    	{
    	case ADD_STRENGTH:
    		// The long cast stops pointcount*100 from overflowing int before the comparison. With
    		// a bonus of 250, refunding 3 points (300) is rejected, while 2 points (200) is
    		// allowed.
    		if ((long) pointcount * 100 > m_Kernel.QueryInt(self, PropertyIndex.StrengthAdd))
    		{
    			return 1; //不够清空的
    		}
    		else
    		{
    			m_Kernel.IncInt(self, PropertyIndex.StrengthAdd, -1*pointcount*100);
    			break;
    		}
    	case ADD_AGILITY:
    		if ((long) pointcount * 100 > m_Kernel.QueryInt(self, PropertyIndex.AgilityAdd))
    		{
    			return 1; //不够清空的
    		}
    		else
    		{
    			m_Kernel.IncInt(self, PropertyIndex.AgilityAdd, -1*pointcount*100);
    			break;
    		}
    	case ADD_STAMINA:
    		if ((long) pointcount * 100 > m_Kernel.QueryInt(self, PropertyIndex.StaminaAdd))
    		{
    			return 1; //不够清空的
    		}
    		else
    		{
    			m_Kernel.IncInt(self, PropertyIndex.StaminaAdd, -1*pointcount*100);
    			break;
    		}
    	}
    	// Reached only through a break, so the refund is credited only after a successful
    	// deduction.
    	m_Kernel.IncInt(self, PropertyIndex.PropertyPoint, pointcount);
		//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 2);
    	
    	//给客户端发消息
    	VarList var = new VarList();
    	var.AddInt(type);
    	var.AddInt(1);
    	m_Kernel.Command(self, 62, var);
    	
    	return 1;
    }
    
    //清除所有加点
    public static int OnCustomClearPoint(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// Sums the three scaled bonuses and divides by 100, truncating any fraction. For example,
    	// 650+300+100 = 1050 gives 10 points. A total of 1050 would have to be 1099 to give 10 as
    	// well, since any remainder below 100 is dropped and not refunded.
    	int allpoint = (int)((m_Kernel.QueryInt(self, PropertyIndex.AgilityAdd)+
    			m_Kernel.QueryInt(self, PropertyIndex.StaminaAdd)+
    			m_Kernel.QueryInt(self, PropertyIndex.StrengthAdd)) * 0.01);
    	    	
    	// With the default value of 100, 10 points cost 1000 of capital type m_RestCapitalType.
    	int capvalue = allpoint * m_RestCapitalValue;
    	
    	// The check must pass before anything is changed. When the amount CanDecCapital reports is
    	// below the cost, the player gets a message and nothing else happens.
    	if(m_CapitalSystem.CanDecCapital(self,
				m_RestCapitalType, capvalue, 50) < capvalue)
		{
    		//消费不足
    		VarList vars = new VarList();
    		vars.AddString("Common_Money0");
    		vars.AddInt(allpoint);
    		m_Kernel.SysInfo(self, 1, "Skill_Sysinfo_100", vars);
    		return 1;
		}
    	
    	m_CapitalSystem.DecCapital(self, m_RestCapitalType, capvalue, 50,"clear point");
    	
    	// The bonuses are zeroed and only the truncated point total is returned, so a leftover
    	// fraction below 100 is lost.
    	m_Kernel.SetInt(self, PropertyIndex.AgilityAdd, 0);
    	m_Kernel.SetInt(self, PropertyIndex.StaminaAdd, 0);
    	m_Kernel.SetInt(self, PropertyIndex.StrengthAdd, 0);
    	m_Kernel.IncInt(self, PropertyIndex.PropertyPoint, allpoint);
    	
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 2);
    	
    	//给客户端发消息
    	VarList var = new VarList();
    	var.AddInt(ADD_AGILITY);
    	var.AddInt(1);
    	m_Kernel.Command(self, 62, var);
    	VarList var1 = new VarList();
    	var1.AddInt(ADD_STAMINA);
    	var1.AddInt(1);
    	m_Kernel.Command(self, 62, var1);
    	VarList var2 = new VarList();
    	var2.AddInt(ADD_STRENGTH);
    	var2.AddInt(1);
    	m_Kernel.Command(self, 62, var2);
    	return 1;
    }
    
    /**
     * 清空所有技能回调
     */
    public static int OnCustomResetSkill(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// A positive free reset count skips the payment. The count is lowered by one only after
    	// the rebuild finishes.
    	boolean isFree = false;
    	if (m_Kernel.QueryInt(self, PropertyIndex.SkillFreeResetCnt) > 0)
    	{
    		isFree = true;
    	}
    	if (!isFree)
    	{
    		int needType = args.IntValue(0);
    		// Only capital types 2 and 3 are accepted for a paid reset, and the price is the fixed
    		// RESET_SKILL_CAPITAL of 8.
    		if (needType < 2 || needType > 3)
    		{
    			return 1;
    		}
    		int needValue = RESET_SKILL_CAPITAL;
    		
    		VarList vars = new VarList();
    		
    		vars.AddString("Common_Money"+needType);
    		vars.AddInt(needValue);
    		
    		if(m_CapitalSystem.CanDecCapital(self, 
					needType, needValue, 37) < needValue)
			{
				m_Kernel.SysInfo(self, 1, "Skill_Sysinfo_100", vars);
				return 1;
			}
    		
    		//所需金钱扣除
    		m_CapitalSystem.DecCapital(self,
    					needType, needValue, 37, "");
    		
    		m_Kernel.SysInfo(self, 1, "Skill_Sysinfo_101", vars);
    	}
    	
    	int level = m_Kernel.QueryInt(self, PropertyIndex.Level);
    	// Must be read before UpSkillRec is cleared, because it counts primary learning steps from
    	// the rows about to be erased.
    	int pcount = m_This.GetPrimarySkillCount(self);
    	m_Kernel.ClearRecord(self, RecordIndex.UpSkillRec);
    	
    	// Empties every slot in every tab while keeping the rows, so the row count stays at 30.
    	int rows = m_Kernel.GetRecordRows(self, RecordIndex.UseSkillRec);
    	for(int i = 0; i < rows; i++)
    	{
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, i, 0, 0);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, i, 1, 0);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, i, 2, 0);
    	}
    	
    	// Replays one primary roll per level previously held in primary skills, and one secondary
    	// roll per level above 1. The total is kept, but the skills are re-rolled at random.
    	// Sysinfo is off so that no per-skill messages are sent.
    	for(int i = 0; i < pcount; i++)
    	{
    		m_This.LearnPrimarySkill(self, false);
    	}
    	
    	for(int i = 0; i < level - 1; i++)
    	{
    		m_This.LearnSecondarySkill(self, false);
    	}
    	
    	if (isFree)
    	{
    		m_Kernel.IncInt(self, PropertyIndex.SkillFreeResetCnt, -1);
    	}
    	
    	m_SkillSystem.RefreshPlayerSkill(self);
    	
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 3);
    	
    	return 1;
    }
    
    /**
     * Equips an owned secondary skill into slot pos of the current tab. It moves the skill there
     * if it is already equipped in that tab, and when srcpos is 0 or higher it swaps any occupant
     * into srcpos.
     */
    public static int OnCustomAddSkill(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	int skillid = args.IntValue(0);
    	int pos = args.IntValue(1);
    	int srcpos = args.IntValue(2);
    	// srcpos is compared with pos while both are still tab-relative. A negative srcpos means
    	// there is no source slot.
    	if (skillid <= 0 || pos < 0 || pos >= MaxCurOpenSkillCount || srcpos == pos)
    	{
    		return 1;
    	}
    	
    	// Primary skills, with precursor 1, cannot be placed in a slot.
    	if(m_UpSkillConfig.GetSkillPrecursor(skillid) == 1)
    		return 1;
    	
    	int curSkillTreeIndex = m_Kernel.QueryInt(self, PropertyIndex.CurSkillTreeIndex);
    	
    	if(curSkillTreeIndex < 0 || curSkillTreeIndex >= MaxSkillTreeTab)
    		return 1;
    	
    	// Converts the slot into an absolute row, for example tab 2 slot 4 gives row 24.
    	pos = curSkillTreeIndex*MaxSkillCount + pos;
    	
    	if (srcpos >= 0)
    	{
    		if(srcpos >= MaxCurOpenSkillCount)
    		{
    			return 1;
    		}
    		
    		srcpos = curSkillTreeIndex*MaxSkillCount + srcpos;
    	}
    	
    	// The skill must have a row in UpSkillRec with a learned level above 0, and that level is
    	// copied into both level columns below.
    	int uprow = m_Kernel.FindRecordInt(self, RecordIndex.UpSkillRec, 0, skillid);
    	if (uprow == -1)
    	{
    		return 1;
    	}
    	
    	int level = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec, uprow, 1);
    	if (level <= 0)
    	{
    		return 1;
    	}
    	
    	//判断技能是否已装备
    	int userow = m_This.getUseRow(self, skillid, curSkillTreeIndex);
    	
    	// Clearing the skill's old row first keeps the skill from appearing twice in the same tab.
    	if (userow >= 0)
    	{
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, userow, 0, 0);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, userow, 1, 0);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, userow, 2, 0);
    	}
    	
    	int curskill = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 0);
    	// The occupant moves to srcpos with its levels only when a source slot was given.
    	// Otherwise it is overwritten.
    	if (curskill > 0 && srcpos >= 0)
    	{
    		int curlevel = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 1);
    		int uselevel = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 2);
    		
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, srcpos, 0, curskill);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, srcpos, 1, curlevel);
    		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, srcpos, 2, uselevel);
    	}
    	
    	m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 0, skillid);
		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 1, level);
		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 2, level);
    	
    	m_SkillSystem.RefreshPlayerSkill(self);
    	
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 3);
    	
    	// Prompt 2016 is sent while IsCompleteRookieTask is 0, and prompt 2116 is sent once rows 0
    	// to 5 are all filled.
    	if(m_Kernel.QueryInt(self, PropertyIndex.IsCompleteRookieTask) == 0)
    	{
    		VarList msg = new VarList();
    		msg.AddInt(2016);
		    m_Kernel.Command(self, 71, msg);
    	}
    	if(IsUseSkillRecFull(self))
    	{
    		VarList msg = new VarList();
    		msg.AddInt(2116);
		    m_Kernel.Command(self, 71, msg);
    	}
    	return 1;
    }
    
    /**
     * Checks absolute rows 0 to 5 and returns false at the first id that is 0 or lower.
     */
    static boolean IsUseSkillRecFull(FIXEDNESSID self)
	{
    	for (int i = 0; i < MaxCurOpenSkillCount; i++)
    	{
    		
    		if (m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, i, 0) <= 0)
    		{
    			return false;
    		}
    	}
		return true;
	}
    
    //删除装备技能的装备
    public static int OnCustomRemoveSkill(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// pos is a tab-relative slot from 0 to 5 and is mapped to row tab*10+pos.
    	int pos = args.IntValue(0);
    	if (pos < 0 || pos >= MaxCurOpenSkillCount)
    	{
    		return 1;
    	}
    	
    	int curSkillTreeIndex = m_Kernel.QueryInt(self, PropertyIndex.CurSkillTreeIndex);
    	
    	if(curSkillTreeIndex < 0 || curSkillTreeIndex >= MaxSkillTreeTab)
    		return 1;
    	
    	pos = curSkillTreeIndex*MaxSkillCount + pos;
    	
    	int curskill = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 0);
    	// An empty slot is ignored without any refresh.
    	if (curskill <= 0)
    	{
    		return 1;
    	}
    	
    	m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 0, 0);
		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 1, 0);
		m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 2, 0);
		
		m_SkillSystem.RefreshPlayerSkill(self);
    	
		//刷新人物属性
		m_RefreshSystem.RefreshRoleProperty(self, 3);
		
		return 1;
    }
    
    /**
     * Walks all 10 rows of the current tab's block and clears columns 0 and 1 of each occupied
     * row. The refresh runs only if at least one row changed.
     */
    public static int OnCustomRemoveAllSkill(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	boolean ref = false;
    	int curSkillTreeIndex = m_Kernel.QueryInt(self, PropertyIndex.CurSkillTreeIndex);
    	if(curSkillTreeIndex < 0 || curSkillTreeIndex >= MaxSkillTreeTab)
    		return 1;
    	
    	int beginRow = curSkillTreeIndex*MaxSkillCount;
    	int endRow = beginRow + MaxSkillCount;
    	
    	for(int i = beginRow; i < endRow; i++)
    	{
    		int sid = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, i, 0);
    		if (sid > 0)
    		{
    			m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, i, 0, 0);
    	    	m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, i, 1, 0);  		
	    		ref = true;
    		}
    	}
    	
    	if (ref)
    	{
    		m_SkillSystem.RefreshPlayerSkill(self);
    		//刷新人物属性
    		m_RefreshSystem.RefreshRoleProperty(self, 3);
    	}
    	
    	return 1;
    }
    
    /**
     * Sets the chosen level of an equipped skill. It must be between 1 and the learned level in
     * column 1, and must differ from the current column 2 value.
     */
    public static int OnCustomRemoveSetLevel(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	int pos = args.IntValue(0);
    	int level = args.IntValue(1);
    	
    	if (pos < 0 || pos >= MaxCurOpenSkillCount || level <= 0)
    	{
    		return 1;
    	}
    	
    	int curSkillTreeIndex = m_Kernel.QueryInt(self, PropertyIndex.CurSkillTreeIndex);
    	if(curSkillTreeIndex < 0 || curSkillTreeIndex >= MaxSkillTreeTab)
    		return 1;
    	
    	pos = curSkillTreeIndex*MaxSkillCount + pos;
    	
    	int skillId = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 0);
    	
    	if (skillId <= 0)
    	{
    		return 1;
    	}
    	
    	int maxLevel = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 1);
    	int curLevel = m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, pos, 2);
    	
    	if (level > maxLevel || level == curLevel)
    	{
    		return 1;
    	}
    	
    	m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, pos, 2, level);
    	m_SkillSystem.RefreshPlayerSkill(self);
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 3);
    	
    	return 1;
    }
    
    public static int OnCustomSwitchSkillTreeIndex(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {
    	// Requires exactly one argument. A rejected request returns 0 and makes no changes.
    	if(args == null || args.Size() != 1)
    		return 0;
    	
    	int index = args.IntValue(0);
    	if(index < 0 || index >= MaxSkillTreeTab)
    	{
    		return 0;
    	}
    	
    	// Picking the tab that is already current is treated as a no-op.
    	if(index == m_Kernel.QueryInt(self, PropertyIndex.CurSkillTreeIndex))
    	{
    		return 0;
    	}
    	
    	m_Kernel.SetInt(self, PropertyIndex.CurSkillTreeIndex, index);

    	m_SkillSystem.RefreshPlayerSkill(self);
    	//刷新人物属性
    	m_RefreshSystem.RefreshRoleProperty(self, 3);
    	
    	return 1;
    }
    
    /**
     * For each UpSkillRec row whose column 2 flag is 1, adds the skill id to UsedSkillRec unless
     * it is already there, then resets the flag to 0.
     */
    public static int OnCustomCloseSkillTree(FIXEDNESSID self, FIXEDNESSID send, VarList args)
    {    	
    	// The row count is read again on every pass. Rows are never added to UpSkillRec inside the
    	// loop.
    	for(int i = 0; i < m_Kernel.GetRecordRows(self, RecordIndex.UpSkillRec); i++)
    	{
    		if(m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec,i,2) == 1)
    		{
    			int skillid = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec,i,0);
    		    if(!m_This.IsUsedSkill(self, skillid))
        		{
        			VarList var = new VarList();
        			var.AddInt(skillid);
        			m_Kernel.AddRecordRows(self, RecordIndex.UsedSkillRec, -1, var);
        		}
        		m_Kernel.SetRecordInt(self, RecordIndex.UpSkillRec,i,2,0);
    		}
    	}
    	return 1;
    }
    
    //玩家升级时，自动加技能
    boolean AutoAddPlayerSkill(FIXEDNESSID self, int addlevel, boolean sysinfo)
    {
    	// One secondary roll per level gained.
    	for(int i = 0; i < addlevel; i++)
    	{
    		LearnSecondarySkill(self, sysinfo);
    	}
    	
    	// Rolls a primary skill for each level in the gained range that is a multiple of 10. If
    	// Level is 23 with addlevel 5, the range is 19 to 23, which holds one such level (20), so
    	// one primary roll is made.
    	int selflevel =  m_Kernel.QueryInt(self, PropertyIndex.Level);
    	for(int i = selflevel-addlevel+1; i<= selflevel; i++)
    	{
    		if(i > 0 && (i%10) ==0)
    		{
    			LearnPrimarySkill(self, sysinfo);
    		}
    	}
    	return true;
    }
    
    /**
     * Treats a row index of -1 as not found.
     */
    boolean IsUsedSkill(FIXEDNESSID self, int skillid)
	{
		int row = m_Kernel.FindRecordInt(self, RecordIndex.UsedSkillRec, 0, skillid);
		return row != -1;
	}

    /**
     * 取得可以学习的主技能
     */
    ArrayList<Integer> GetPrimarySkill(FIXEDNESSID self)
    {    	
    	// A primary skill qualifies while it is below its configured max level and the player's
    	// level meets the limit that GetUpSkillLimit returns for its current level. Unowned skills
    	// are checked at level 0.
    	int selfLevel = m_Kernel.QueryInt(self, PropertyIndex.Level);
    	//可升级 技能
    	ArrayList<Integer> canskill= new ArrayList<Integer>();
    	
    	int count = m_PrimarySkill.size();
    	//自身已有技能
    	HashMap<Integer, Integer> selfskill = GetSelfSkill(self);
    	for(int i = 0; i < count; i++)
    	{
    		int skillid = m_PrimarySkill.get(i);
    		int curskilllev = 0;
    		
    		if (selfskill.containsKey(skillid))
    		{
    			curskilllev = selfskill.get(skillid);
    		}

			//技能是否已满级
    		Integer addSkillMaxLev = m_UpSkillConfig.GetSkillMaxLev(skillid);    		
			if(curskilllev < addSkillMaxLev)
			{
				int needLevel = m_UpSkillConfig.GetUpSkillLimit(skillid, curskilllev);
				
				//是否到达升级条件
				if(selfLevel >= needLevel)
				{
					canskill.add(skillid);
				}				
			}    		
    	}
    	return canskill;
    }
    
    ArrayList<Integer> GetSecondarySkill(FIXEDNESSID self)
    {
    	// Same filter as GetPrimarySkill, but without the player level requirement.
    	ArrayList<Integer> canskill= new ArrayList<Integer>();
    	
    	int count = m_SecondarySkill.size();
    	HashMap<Integer, Integer> selfskill = GetSelfSkill(self);
    	for(int i = 0; i < count; i++)
    	{
    		int skillid = m_SecondarySkill.get(i);
    		
    		int curskilllev = 0;
    		if (selfskill.containsKey(skillid))
    		{
    			curskilllev = selfskill.get(skillid);
    		}
    		
			//技能是否已满级
    		Integer addSkillMaxLev = m_UpSkillConfig.GetSkillMaxLev(skillid);
			if(curskilllev < addSkillMaxLev)
			{
				canskill.add(skillid);				
			}    		
    	}
    	return canskill;
    }
    
    /**
     * Sums the levels of owned primary skills, not the number of skills. Two primary skills at
     * levels 2 and 1 give 3, the number of primary rolls that OnCustomResetSkill replays.
     */
    int GetPrimarySkillCount(FIXEDNESSID self)
    {
    	int count = m_PrimarySkill.size();
    	HashMap<Integer, Integer> selfskill = GetSelfSkill(self);
    	
    	int cnt = 0;
    	for (int i = 0; i < count; i++)
    	{
    		int skillid = m_PrimarySkill.get(i);
    		if(skillid > 0 && selfskill.containsKey(skillid))
    		{
    			cnt += selfskill.get(skillid);
    		}
    	}
    	
    	return cnt;
    }
    
    
    /**
     * Maps each UpSkillRec skill id to its level. If an id appears in more than one row, the last
     * row wins because put overwrites.
     */
    HashMap<Integer, Integer> GetSelfSkill(FIXEDNESSID self)
    {
    	HashMap<Integer, Integer> selfskill = new HashMap<Integer, Integer>();
    	
    	int count = m_Kernel.GetRecordRows(self, RecordIndex.UpSkillRec);
    	for (int i = 0; i < count; i++)
    	{
    		int skillid = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec, i, 0);
    		int skilllev = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec, i, 1);
    		selfskill.put(skillid, skilllev);
    	}
    	return selfskill;
    }
    
    /**
     * Picks one eligible primary skill at random from index 0 to count-1. It returns false when
     * nothing is eligible or the record write fails.
     */
    public boolean LearnPrimarySkill(FIXEDNESSID self, boolean sysinfo)
    {
    	ArrayList<Integer> canlearn = GetPrimarySkill(self);
		
		int count = canlearn.size();
		if(count <= 0)
		{
			return false;
		}
    	
		int addskill = canlearn.get(LogicTool.RandInt(0, count -1));
		if(addskill > 0)
		{
			int upRow = m_Kernel.FindRecordInt(self, RecordIndex.UpSkillRec, 0, addskill);
			if (upRow == -1)
			{
				VarList var = new VarList();
				var.AddInt(addskill);
				var.AddInt(1);
				// A new row gets flag 0 when the skill already appears in UsedSkillRec, and 1
				// otherwise. OnCustomCloseSkillTree later records the flagged skills.
				if(IsUsedSkill(self, addskill))
				{
					var.AddInt(0);
				}
				else
				{
					var.AddInt(1);
				}
				
				if (!m_Kernel.AddRecordRows(self, RecordIndex.UpSkillRec, -1, var))
				{
					return false;
				}
				
				if(sysinfo)
				{
					VarList v = new VarList();
		    		v.AddString("Skill_"+addskill);
		    		m_Kernel.SysInfo(self, 1, "Skill_Sysinfo_102", v);
				}
			}
			else
			{
				// An owned skill goes up by one level. The player is told with Skill_Sysinfo_103
				// instead of the Skill_Sysinfo_102 message used for a new skill.
				int addSkillLev = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec, upRow, 1);
				if (!m_Kernel.SetRecordInt(self, RecordIndex.UpSkillRec, upRow, 1, addSkillLev+1))
				{
					return false;
				}
				
				if(sysinfo)
				{
					VarList v = new VarList();
		    		v.AddString("Skill_"+addskill);
		    		m_Kernel.SysInfo(self, 1, "Skill_Sysinfo_103", v);
				}
			}
		}
		return true;
    }
    
    /**
     * Same selection and row handling as LearnPrimarySkill. It reports to the client through
     * custom message 130 with the skill id and new level, or with 0 when nothing was learned. It
     * returns true unless a record write fails.
     */
    boolean LearnSecondarySkill(FIXEDNESSID self, boolean sysinfo)
    {
    	ArrayList<Integer> canlearn = GetSecondarySkill(self);
		
		int count = canlearn.size();
		boolean isLearn = false;
		if(count > 0)
		{
			int addskill = canlearn.get(LogicTool.RandInt(0, count-1));
			
			if (addskill > 0)
			{
				int upRow = m_Kernel.FindRecordInt(self, RecordIndex.UpSkillRec, 0, addskill);
				if (upRow == -1)
				{
					VarList var = new VarList();
					var.AddInt(addskill);
					var.AddInt(1);
					
					//判断是否已装备技能
					if(IsUsedSkill(self, addskill))
					{
						 var.AddInt(0);								
					}
					else
					{
						 var.AddInt(1);
					}
					
					if (!m_Kernel.AddRecordRows(self, RecordIndex.UpSkillRec, -1, var))
					{
						return false;
					}
					
					isLearn = true;
					
					if(sysinfo)
					{
						VarList sV = new VarList();
						//技能
						sV.AddInt(addskill);
						//等级
						sV.AddInt(1);
						
						m_Kernel.Custom(self, 130, sV);						
					}
				}
				else
				{
					int addSkillLev = m_Kernel.QueryRecordInt(self, RecordIndex.UpSkillRec, upRow, 1);
					
					if (!m_Kernel.SetRecordInt(self, RecordIndex.UpSkillRec, upRow, 1, addSkillLev+1))
					{
						return false;
					}
					
					// Keeps every equipped copy, in all tabs, in step with the new level.
					for (int useRow = 0; useRow < m_Kernel.GetRecordRows(self, RecordIndex.UseSkillRec); useRow++)
					{
						if (m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, useRow, 0) == addskill)
						{
						m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, useRow, 1, addSkillLev+1);
						m_Kernel.SetRecordInt(self, RecordIndex.UseSkillRec, useRow, 2, addSkillLev+1);
						}
					}
					
					isLearn = true;
					
					if(sysinfo)
					{
						VarList sV = new VarList();
						sV.AddInt(addskill);
						//等级
						sV.AddInt(addSkillLev+1);
						m_Kernel.Custom(self, 130, sV);
					}
				}
			}
		}
		
		//是否提示
		if (!isLearn && sysinfo)
		{
			VarList sV = new VarList();
			//未学到技能
			sV.AddInt(0);
			m_Kernel.Custom(self, 130, sV);
		}
    	
    	return true;
    }
    
    /**
     * Searches only the given tab's 10-row block and returns the absolute row, or -1 when the
     * skill is not there.
     */
    private int getUseRow(FIXEDNESSID self, int skillid, int curSkillTreeIndex)
    {
    	int beginRow = curSkillTreeIndex*MaxSkillCount;
    	int endRow = beginRow + MaxSkillCount;
    	
    	for (int i = beginRow; i < endRow; i++)
    	{
    		if(skillid == m_Kernel.QueryRecordInt(self, RecordIndex.UseSkillRec, i, 0))
    		{
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * 加载技能数据
     */
    void LoadResource()
    {
    	//等级信息
		String workpath = m_Kernel.GetWorkPath();
		// The path is built from the kernel's working directory. A missing file only logs a trace,
		// and the method returns with every table left empty.
		String pointpath = workpath + "/Resource/role/LevelPoint.ini";
		Ini pointini = new Ini(pointpath);
	    if(!pointini.LoadIniFile())
	    {
	     	m_Kernel.Trace("LevelPoint.ini not find!");
	    	return ;
	    }    
	    int levelpointindex = pointini.FindSection("levelpoint");
	    if (levelpointindex == -1)
	    {
	    	m_Kernel.Trace("not find levelpoint!");
	    	return;
	    }
	    int skillpointindex = pointini.FindSection("skillpoint");
	    if (skillpointindex == -1)
	    {
	    	m_Kernel.Trace("not find skillpoint!");
	    	return;
	    }
	    for (int i = 0; i < pointini.GetKeyCount(levelpointindex); i ++)
	    {
	    	// Keys must run 0, 1, 2 and so on in order, so that the list index equals the level.
	    	// The first mismatch clears the list and stops all further loading, including the
	    	// skill tables. A key that is not a number throws NumberFormatException.
	    	int key = Integer.valueOf(pointini.GetIndexKeyName(levelpointindex,i,""));
	    	if (key != i)
	    	{
	    		m_Kernel.Trace("levelpoint "+key+" err!");
	    		m_LevelPoint.clear();
	    		return;
	    	}
	    	LevelPoint lp = new LevelPoint();
	    	lp.levelpoint= Integer.valueOf(pointini.GetKeyValue(levelpointindex,i, "0"));
	    	// The skillpoint value is read by the same position i, so both sections must list
	    	// their keys in matching order.
	    	lp.skillpoint= Integer.valueOf(pointini.GetKeyValue(skillpointindex,i, "0"));
	    	m_LevelPoint.add(lp);
	    }
	    
	    int pointconfigindex = pointini.FindSection("pointconfig");
	    // The section is optional. Without it, the static defaults of type 0 and value 100 stay in
	    // place.
	    if (pointconfigindex != -1)
	    {
	    	m_RestCapitalType = Integer.valueOf(pointini.GetKeyValue(pointconfigindex,"clearpointcapitaltype", "0"));
	    	m_RestCapitalValue = Integer.valueOf(pointini.GetKeyValue(pointconfigindex,"clearpointcapitalvalue", "100"));
	    }

	    //加载升级配置
		String path = workpath + "/Resource/skill/UpSkilCfg.ini";
		Ini ini = new Ini(path);
	    if(!ini.LoadIniFile())
	    {
	     	m_Kernel.Trace("Load UpSkilCfg.ini err!");
	    	return ;
	    }	    
	    
	    path = workpath + "/Resource/skill/UpSkillLimit.ini";
	    Ini upIni = new Ini(path);
	    if(!upIni.LoadIniFile())
	    {
	     	m_Kernel.Trace("Load UpSkillLimit.ini err!");
	    	return ;
	    }

	    for(int i = 0; i < ini.GetSectionCount(); i++)
	    {
		    String section = ini.GetSectionName(i);
		    if(section == null)
		    {
		     	m_Kernel.Trace("UpSkilCfg.ini no fin section: "+i);
		    	return;
		    }
		    
		    String pops = ini.GetKeyValue(section, "Pops", "");
		    int preSkill = Integer.valueOf(ini.GetKeyValue(section, "PreSkill", "-1"));
		    int preLev = Integer.valueOf(ini.GetKeyValue(section, "PreLevel", "10"));
		    
		    int maxLevel = Integer.valueOf(ini.GetKeyValue(section, "MaxLevel", "-1"));
		    int needPoint = Integer.valueOf(ini.GetKeyValue(section, "NeedPoint", "1"));
		    int group = Integer.valueOf(ini.GetKeyValue(section, "Group", "0"));
		    int upmaxlev = Integer.valueOf(ini.GetKeyValue(section, "UpMaxLevel", "5"));
		    
		    int Precursor = Integer.valueOf(ini.GetKeyValue(section, "Precursor", "0"));		    
		    // Each section name must be a numeric skill id, and the defaults above fill in any
		    // missing keys.
		    Integer skillId = Integer.valueOf(section);
		    m_UpSkillConfig.SetSkillCfg(skillId, pops, preSkill,
		    							preLev, maxLevel, needPoint, group, upmaxlev, Precursor);
		    
		    // A skill's limit list comes from the section of the same name in UpSkillLimit.ini,
		    // read from keys "0", "1" and so on, with 60 used when a key is missing. Skills
		    // without such a section get no list.
		    int secIndex = upIni.FindSection(section);
		    if(secIndex >= 0)
		    {
		    	int keyCnt = upIni.GetKeyCount(secIndex);
		    	
		    	ArrayList<Integer> levL = new ArrayList<Integer>();
		    	for(int n = 0; n < keyCnt; n++)
		    	{
		    		int lev = Integer.valueOf(upIni.GetKeyValue(secIndex, Integer.toString(n), "60"));		    		
		    		levL.add(lev);
		    	}
		    	
		    	m_UpSkillConfig.AddUpSkillLimit(skillId, levL);
		    }
	    }
	    
	    m_SkillLab= m_UpSkillConfig.GetSkillLab();				
		int count = m_SkillLab.size();
		for(int i = 0; i < count; i++)
		{
			Integer skillid = m_SkillLab.get(i);
			// Non-positive ids are skipped, and the rest are sorted by precursor: 1 makes a skill
			// primary, and any other value makes it secondary.
			if(skillid > 0)
			{
				if(m_UpSkillConfig.GetSkillPrecursor(skillid) == 1)
				{
					m_PrimarySkill.add(skillid);
				}
				else
				{
					m_SecondarySkill.add(skillid);
				}
			}
		}
    }
}
