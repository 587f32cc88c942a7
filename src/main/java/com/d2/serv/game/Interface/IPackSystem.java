package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.PlaceItemInfo;

import java.util.ArrayList;

/**
 * Here the pack means the pack box together with the quick bar. The Check methods test space only
 * and do not validate the items themselves. With nViewIndex equal to PACK_BOX_VIEW_ID, the quick
 * bar is checked before the pack, and items go to the quick bar first. Returned lists mean
 * opposite things: PlaceItemsPackBox returns the items that did not fit, while AutoPlacePackItems
 * and AutoPlacePackItemList return the items still held in pack or quick bar. RemoveItemCount
 * returns 1 on failure and refreshes quick-bar entries when the item also sits there. OnTestAdd
 * reads the item's original ID from vArg slot 0.
 */
public interface IPackSystem extends IModule
{

	/**
	 * 检测是否可以自动同时快捷部和背包保存道具
	 * 当nViewIndex = PACK_BOX_VIEW_ID时，先检测快捷栏，再检测背包，同时保存道具“优先保存到快捷栏中去”。
	 * 
	 * @param nViewIndex
	 */
	public int CheckItemAutoToBox(FIXEDNESSID fidPlayer, int nViewIndex);
	/**
	 * 检测是否可以自动同时快捷部和背包保存道具
	 * 
	 * @param fidItem
	 */
	public int CheckItemAutoToBox(FIXEDNESSID fidPlayer, FIXEDNESSID fidItem);
	/**
	 * 自动将道具放入背包，先放到快捷栏
	 * @param fidPlayer
	 * @param fidItem
	 * @return 是否自动放入包裹
	 */
	public int AutoPlaceItemToBox(FIXEDNESSID fidPlayer, FIXEDNESSID fidItem);
	
	/**
	 * 检测包裹是否可以放入一组道具，不检测道具的有效性
	 * 
	 * @param IDS	 道具列表
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckPlacePackItemList(FIXEDNESSID fidPlayer, ArrayList<Integer> IDS);
	
	/**
	 * 检测包裹是否可以放入指定数量的道具，不检测道具的有效性
	 * 
	 * @param sName	 道具名称
	 * @param nCount	 道具数量
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckItemAutoToBox(FIXEDNESSID fidPlayer, String sName, int nCount);
	
	/**
	 * 检测包裹是否可以放入一组道具，不检测道具的有效性
	 * 
	 * @param AddList	 要放入的道具列表
	 * @param RemoveList	 要移除的道具列表
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckPlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> AddList, ArrayList<PlaceItemInfo> RemoveList);
	
	/**
	 * 检测包裹是否可以放入一组道具，不检测道具的有效性
	 * 
	 * @param ItemList	 道具列表
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckItemListPlacePack(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList);
	
	/**
	 * 检测包裹是否可以放入一组道具，不检测道具的有效性
	 * 
	 * @param AddList	 要放入的道具列表
	 * @param RemoveList	 要移除的道具列表
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckPackPlaceItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> AddList, ArrayList<FIXEDNESSID> RemoveList);
	
	/**
	 * 检测包裹是否可以放入一组道具，不检测道具的有效性
	 * 
	 * @param IDS	 道具列表
	 * @return  	true 表示可以，false 不可以
	 */
	public boolean CheckPackPlaceItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS);
	
	/**
	 * 放置多个道具
	 * 
	 * @param IDS
	 */
	public boolean PlacePackItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS);
	
	/**
	 * 添加到包袱中
	 * @param fidplayer
	 * @param IDS
	 * @return 添加不进包裹的IDS列表
	 */
	public ArrayList<FIXEDNESSID> PlaceItemsPackBox(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS);
	
	/**
	 * 自动放入到背包或快捷栏
	 * @param fidplayer
	 * @param IDS
	 * @return 返回还存在背包和快捷栏的IDS列表
	 */
	public ArrayList<FIXEDNESSID> AutoPlacePackItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS);
	
	/**
	 * 放置多个道具
	 * 
	 * @param ItemList
	 */
	public boolean PlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList);
	
	/**
	 * 自动放入到背包或快捷栏
	 * @param fidplayer
	 * @param ItemList
	 * @return 返回还存在背包和快捷栏的列表
	 */
	public ArrayList<PlaceItemInfo> AutoPlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList);
	
	
	/**
	 * 获取包裹中id数量
	 * 
	 * @param id
	 */
	public int GetPackItemCount(FIXEDNESSID oid,String id);
	
	
	/**
	 * 移除道具（只检查包裹）
	 * 如果值不在存在包裹里面删除道具
	 * 如果值在包裹和快捷栏里面删除道具，但会更新快捷栏道具，比如技能，物品
	 * 
	 * @param id  道具的名称	 id
	 * @param num 道具的个数 count
	 * @return	失败返回1
	 */
	public int RemoveItemCount(FIXEDNESSID oid,String id,int num);
	
	

	/**
	 * 测试是否可以放某一样道具
	 * @param fid	角色对象ID
	 * @param vArg	参数
	 * 		[0] 	INT：道具原生ID
	 * @return
	 * 	0	成功
	 * 	非0	不能添加到这个位置
	 */
	public int OnTestAdd(FIXEDNESSID fid, VarList vArg);
	
	
	/**
	 * 测试移除那一样道具
	 */
	public int OnTestRemove(FIXEDNESSID fid, VarList vArg);
	/**
	 * 是否属于背包类，目前有快捷栏，包裹
	 * @param nViewIndex
	 */
	public boolean IsPackBoxViewID(int nViewIndex);
	/**
	 * 所有道具
	 * @param pid
	 */
	public ArrayList<FIXEDNESSID> GetAllItems(FIXEDNESSID pid);
	/**
	 * 获取可用的限时道具
	 * */
	public ArrayList<FIXEDNESSID> GetAvailableTimeItem(FIXEDNESSID oid,String ItemID);
}
