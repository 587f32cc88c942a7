/*
 * Lets modules find a player's box by name, and count, place and remove items in it; several
 * results use negative numbers for failure.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IContainerSystem extends IModule
{
	FIXEDNESSID GetBox(FIXEDNESSID player, String boxName);

	int GetItemCount(FIXEDNESSID box, String config);

	/** 第一个空位, 没有时 -1 */
	int CheckItemAutoToBox(FIXEDNESSID box, int count);

	/** 放入的位置, 失败时 <= -1 */
	int PlaceItemToPos(FIXEDNESSID box, FIXEDNESSID item, int pos, boolean flag);

	boolean RemoveItemByPos(FIXEDNESSID box, int pos, int count);

	/** 移除的数量, <= 0 表示未移除 */
	int RemoveItemCount(FIXEDNESSID box, String config, int count);

	/**
	 * Takes the player and a box name rather than a box, unlike the other calls.
	 */
	void AutoPlaceItemToBox(FIXEDNESSID player, String boxName, FIXEDNESSID item);
}
