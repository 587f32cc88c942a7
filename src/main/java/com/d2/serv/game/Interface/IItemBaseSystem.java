package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

/**
 * IsItemInTimeLimit returns true while usage time remains, so false means the time is used up.
 */
public interface IItemBaseSystem extends IModule
{

	
	/**
	 * 是否可以出售
	 */
	boolean CanSell(FIXEDNESSID fidItem);
	
	/**
	 * 是否可以交换
	 */
	boolean CanExchange(FIXEDNESSID fidItem);
	
	/**
	 * 判断时间限制的道具是否已经过了使用时间
	 * @return true 表示时间还没用完
	 */
	boolean IsItemInTimeLimit(FIXEDNESSID fidItem);
	
	/**
	 * 是否在使用CD时间中
	 * @param fidplayer
	 * @param cdType
	 * @param num
	 */
	boolean IsInUseCDTime(FIXEDNESSID fidplayer,int cdType, int num);
}
