package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * Both checks read VarList slots 0 and 1, the equipment ID and position. They return 0 to allow,
 * and any non-zero value refuses.
 */
public interface IEquipChangeSystem extends IModule
{	
	/**
	 * 测试是否可以添加装备到某个位置
	 * @param fidPlayer 角色ID
	 * @param vPara 参数，
	 * 		[0]	INT：要穿戴的装备ID
	 * 		[1]	INT: 角色穿戴的位置
	 * @return 可以返回0，否则不为0
	 */
	int OnTestAdd(FIXEDNESSID fidPlayer, VarList vPara);
	
	/**
	 * 测试是否可以从某个位置移除装备
	 * @param fidPlayer 角色ID
	 * @param vPara 参数，
	 * 		[0]	INT32：要卸下的装备ID
	 *  	[1]	INT32: 位置
	 * @return 可以返回0，否则不为0
	 */
	int OnTestRemove(FIXEDNESSID fidPlayer, VarList vPara);
}
