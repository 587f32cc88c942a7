/*
 * Gives a script one object from which to reach the kernel and each module through a typed getter.
 * It also offers helpers that create lists and fill them one element at a time, convert a double
 * to int, and print a key with a value.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Public.PlaceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 脚本门面: 脚本通过它取得内核与各模块, 并做小的转换和列表。
 */
public interface IJsScriptSystem extends IModule
{
	IKernel GetKernel();

	ISceneSystem GetSceneSystem();

	ILevelSystem GetLevelSystem();

	IFightSystem GetFightSystem();

	ISkillSystem GetSkillSysetm();

	ITaskSystem GetTaskSystem();

	IContainerSystem GetContainerSystem();

	IPetSystem GetPetSystem();

	IDropSystem GetDropSystem();

	IHomeSystem GetHomeSystem();

	ITollGateSystem GetTollgateCloneScene();

	IPackSystem GetPackSystem();

	IWorldCupSystem GetWorldCupSystem();

	IEnergySystem GetEnergySystem();

	IRoleBaseSystem GetRoleBaseSystem();

	INationMatchSystem GetNationMatchSystem();

	IGiftSystem GetGiftSystem();

	IOutSearchSystem GetOutSearchSystem();

	IFixedDropSystem GetFixedDropSystem();

	IItemBaseSystem GetItemBaseSystem();

	ITailBeastSystem GetTailBeastSystem();

	IPubMonsterFightSystem GetPubMonsterFightSystem();

	ITrainSystem GetTrainSystem();

	ITeamSystem GetTeamSystem();

	IRingExchangeSystem GetRingExchangeSystem();

	int Int(double value);

	/**
	 * A list of Integer for a script to fill with ArrayListAddInt.
	 */
	ArrayList<Integer> GetIntAyyayList();

	/**
	 * Takes a raw ArrayList, so the compiler does not check the element type; the warning is
	 * suppressed.
	 */
	@SuppressWarnings("rawtypes")
	void ArrayListAddInt(ArrayList list, int value);

	/**
	 * A list of objects for a script to fill with ArrayListAddObj.
	 */
	List<FIXEDNESSID> GetDropArrayList();

	void ArrayListAddObj(List<FIXEDNESSID> list, FIXEDNESSID obj);

	/**
	 * A placement list filled with ItemListAddItemPlaceInfo.
	 */
	ArrayList<PlaceItemInfo> GetPlaceItemList();

	void ItemListAddItemPlaceInfo(ArrayList<PlaceItemInfo> ItemInfoList, PlaceItemInfo itemInfo);

	void print(String key, Object value);

	int TestFun(FIXEDNESSID obj);
}
