/*
 * Declares setting an equip item's identify-property count, redrawing its properties, checking
 * whether it is identified, and a per-config maximum count.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IIdentifySystem extends IModule
{
	/** args[0] 为鉴定属性条数 */
	void SetEquipIdentifyPropCount(FIXEDNESSID equip, VarList args);

	void FlushEquipIdentifyProp(FIXEDNESSID equip);

	boolean IsEquipIdentifyed(FIXEDNESSID equip);

	int GetEquipIdentifyMaxCount(String itemConfig);
}
