package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

/**
 * The experience-adding variants differ in which multiplier they apply and whether a hint is
 * shown, and their returns differ too. AddExpNoMul returns success as a boolean, and AddExpByMul
 * returns a power value for client display. AddExp and AddExpWithOutHint return the experience
 * actually added.
 */
public interface ILevelSystem extends IModule
{
	/**
	 * 获取下级所需要经验
	 * @param player
	 */
	int GetNextLevelExp(FIXEDNESSID player);
	
	/**
	 * 是否可以添加经验
	 * @param player
	 * @param nExp
	 */
	boolean CanAddExp(FIXEDNESSID player, int nExp);
	
	/**
	 * 添加经验
	 * @param player
	 * @param nValue 经验数
	 * @return 所增加的经验数
	 */
	int AddExp(FIXEDNESSID player, int nValue);
	
	
	/**
	 * 添加经验，不用经验倍数效果
	 * @param player
	 * @param nValue 经验数
	 */
	boolean AddExpNoMul(FIXEDNESSID player, int nValue);
	
	/**
	 * 添加经验并且不提示
	 * @param player
	 * @param nValue 经验数
	 * @return 所增加的经验数
	 */
	int AddExpWithOutHint(FIXEDNESSID player, int nValue);
	
	/**
	 * 获取波表等级倍数
	 * @param player
	 */
	int GetExpLevelMul(FIXEDNESSID player);
	/**
	 * 添加经验值（乘上等级倍数）
	 * @param  player
	 * @param  nExp 经验数量
	 * @return 实际添加的经验
	 */
	int AddExpByLevelMul(FIXEDNESSID player, int nExp);
	
	/**
	 * 扣除经验
	 * @param player
	 * @param Exp
	 */
	boolean DecExp(FIXEDNESSID player, int Exp);
	
	/**
	 * 添加经验
	 * @param player 	玩家ID
	 * @param bIsNormalBattle  : 普通战斗标志
	 *	@param bUseExpMul 	是否使用经验倍数
	 * @return 所获得国力值，提供前端显示
	 */
	int AddExpByMul(FIXEDNESSID player, int bIsNormalBattle, boolean bUseExpMul);
	
	
	/**
	 *	得到经验倍数
	 *	@param player 	玩家ID
	 *	return int 倍数 
	 */
	int GetAddExpMul(FIXEDNESSID player);
}
