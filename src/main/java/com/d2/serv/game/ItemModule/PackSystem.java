/*
 * Most operations run on the box pair from Boxes and hand slot and stack work to ContainerSystem.
 * The check methods call ContainerSystem.Fits, which changes nothing; those given PlaceItemInfo
 * lists first create real items through the kernel and destroy them afterwards. The placing
 * methods then call Place item by item, so only PlacePackItems and PlacePackItemList check the
 * whole list before placing anything. The boxes themselves come from a Player OnLoadAfter callback
 * registered in ThreadInitialize.
 */
package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Interface.IItemBaseSystem;
import com.d2.serv.game.Interface.IPackSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pack: the quick bar (view 2) and the pack box (view 1), both boxes of class PackBox that every player
 * gets on loading. Items go to the quick bar first, then to the pack box; they fold onto stacks first.
 */
public class PackSystem extends BaseModule implements IPackSystem
{
	/**
	 * IsPackBoxViewID accepts both view ids; CheckItemAutoToBox with view 1 searches both boxes.
	 */
	public static final int PACK_BOX_VIEW_ID = 1;
	public static final int QUICK_BAR_VIEW_ID = 2;
	static final String PackBox = "PackBox";
	static final String QuickBar = "QuickBar";
	/**
	 * Used only when AddBox has to create the box; a box that already exists keeps its capacity.
	 */
	static final int PackBoxCapacity = 20;
	static final int QuickBarCapacity = 5;

	/**
	 * Cast to the concrete class so that the package-level Place, Fits, Items and Remove can be
	 * reached.
	 */
	static ContainerSystem m_ContainerSystem;
	static IItemBaseSystem m_ItemBaseSystem;

	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		// Looked up by the names Main registers; a name that is not registered leaves the field
		// null.
		m_ContainerSystem = (ContainerSystem) m_Kernel.FindModule("ContainerSystem");
		m_ItemBaseSystem = (IItemBaseSystem) m_Kernel.FindModule("ItemBaseSystem");
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel)
	{
		// Order 1: the boxes exist before the other modules' load handlers run.
		m_Kernel.AddCallBack("Player", "OnLoadAfter", 1, this.getClass(), "OnPlayerLoadAfter");
		return true;
	}

	/**
	 * The kernel finds this with getMethod and invokes it with a null target, so it must stay
	 * public static with this exact signature; the return value is ignored.
	 */
	public static int OnPlayerLoadAfter(FIXEDNESSID self, FIXEDNESSID send, VarList args)
	{
		// AddBox creates a box only when it is missing, so reloading a player keeps the items
		// already in the boxes.
		ContainerSystem.AddBox(self, PackBox, PackBoxCapacity, PACK_BOX_VIEW_ID);
		ContainerSystem.AddBox(self, QuickBar, QuickBarCapacity, QUICK_BAR_VIEW_ID);
		return 1;
	}

	/** The quick bar, then the pack box: the order of placing */
	List<FIXEDNESSID> Boxes(FIXEDNESSID player)
	{
		// A missing box comes back as the invalid id, which has capacity 0, so before loading
		// every check sees no slots.
		return List.of(m_ContainerSystem.GetBox(player, QuickBar), m_ContainerSystem.GetBox(player, PackBox));
	}

	/** New items for the list, each stack at most its maximum fold, with the list's int properties */
	List<FIXEDNESSID> Create(List<PlaceItemInfo> list)
	{
		List<FIXEDNESSID> items = new ArrayList<FIXEDNESSID>();
		for (PlaceItemInfo info : list)
		{
			// Splits the count into stacks; with Count 25 and MaxFold 10 it creates stacks of 10,
			// 10 and 5. MaxFold is at least 1, so the loop ends.
			for (int left = info.Count; left > 0;)
			{
				// Kernel Create also fires OnCreate for each temporary item.
				FIXEDNESSID item = m_Kernel.Create(info.ConfigID);
				// An unknown config yields no object, and the rest of that entry is skipped.
				if (!m_Kernel.Exists(item))
					break;
				int count = Math.min(left, ContainerSystem.MaxFold(item));
				m_Kernel.SetInt(item, PropertyIndex.ItemFoldNum, count);
				for (Map.Entry<Integer, Integer> prop : info.IntProps.entrySet())
					m_Kernel.SetInt(item, prop.getKey(), prop.getValue());
				items.add(item);
				left -= count;
			}
		}
		return items;
	}

	boolean Fits(FIXEDNESSID player, List<PlaceItemInfo> adds, List<PlaceItemInfo> removes)
	{
		List<FIXEDNESSID> items = Create(adds);
		// The removes act as takes by config and count; no specific items are treated as gone.
		boolean fits = m_ContainerSystem.Fits(Boxes(player), items, List.of(), removes);
		for (FIXEDNESSID item : items)
			m_Kernel.DestroySelf(item);
		return fits;
	}

	public int CheckItemAutoToBox(FIXEDNESSID fidPlayer, int nViewIndex)
	{
		// For view 1 the slot found may lie in the quick bar; the returned position does not say
		// which box it belongs to.
		List<FIXEDNESSID> boxes = nViewIndex == PACK_BOX_VIEW_ID ? Boxes(fidPlayer) : List.of(m_Kernel.GetViewBox(fidPlayer, nViewIndex));
		for (FIXEDNESSID box : boxes)
		{
			int pos = m_ContainerSystem.CheckItemAutoToBox(box, 1);
			if (pos >= 0)
				return pos;
		}
		return -1;
	}

	/** 0 when the item fits, else -1 */
	public int CheckItemAutoToBox(FIXEDNESSID fidPlayer, FIXEDNESSID fidItem)
	{
		// Wraps the single item in a list, so stacking onto existing stacks counts.
		return CheckPackPlaceItems(fidPlayer, new ArrayList<FIXEDNESSID>(List.of(fidItem))) ? 0 : -1;
	}

	public int AutoPlaceItemToBox(FIXEDNESSID fidPlayer, FIXEDNESSID fidItem)
	{
		// Returns the slot that took the last of the item, or -1 with the remainder left in the
		// item.
		return m_ContainerSystem.Place(Boxes(fidPlayer), fidItem);
	}

	/** Each entry needs a free slot of its own */
	public boolean CheckPlacePackItemList(FIXEDNESSID fidPlayer, ArrayList<Integer> IDS)
	{
		int free = 0;
		for (FIXEDNESSID box : Boxes(fidPlayer))
			free += ContainerSystem.m_Game.GetBoxCapacity(box) - m_ContainerSystem.Items(List.of(box)).size();
		return free >= IDS.size();
	}

	public boolean CheckItemAutoToBox(FIXEDNESSID fidPlayer, String sName, int nCount)
	{
		// sName is an item config; the throwaway items carry no IntProps because the entry is
		// built from a name and a count.
		return Fits(fidPlayer, List.of(new PlaceItemInfo(sName, nCount)), List.of());
	}

	public boolean CheckPlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> AddList, ArrayList<PlaceItemInfo> RemoveList)
	{
		return Fits(fidplayer, AddList, RemoveList);
	}

	public boolean CheckItemListPlacePack(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList)
	{
		return Fits(fidplayer, ItemList, List.of());
	}

	public boolean CheckPackPlaceItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> AddList, ArrayList<FIXEDNESSID> RemoveList)
	{
		// Items in RemoveList are treated as already gone from their slots.
		return m_ContainerSystem.Fits(Boxes(fidplayer), AddList, RemoveList, List.of());
	}

	public boolean CheckPackPlaceItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS)
	{
		return CheckPackPlaceItems(fidplayer, IDS, new ArrayList<FIXEDNESSID>());
	}

	/** All or none */
	public boolean PlacePackItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS)
	{
		// Nothing is placed unless the whole list fits; the list returned by AutoPlacePackItems is
		// not used.
		if (!CheckPackPlaceItems(fidplayer, IDS))
			return false;
		AutoPlacePackItems(fidplayer, IDS);
		return true;
	}

	public ArrayList<FIXEDNESSID> PlaceItemsPackBox(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS)
	{
		ArrayList<FIXEDNESSID> left = new ArrayList<FIXEDNESSID>();
		for (FIXEDNESSID item : IDS)
		{
			// Searches only the pack box, not the quick bar; an item that folded partly is
			// returned with its smaller count.
			if (m_ContainerSystem.Place(List.of(m_ContainerSystem.GetBox(fidplayer, PackBox)), item) < 0)
				left.add(item);
		}
		return left;
	}

	public ArrayList<FIXEDNESSID> AutoPlacePackItems(FIXEDNESSID fidplayer, ArrayList<FIXEDNESSID> IDS)
	{
		ArrayList<FIXEDNESSID> held = new ArrayList<FIXEDNESSID>();
		for (FIXEDNESSID item : IDS)
		{
			// Items fully folded onto stacks are destroyed by Take, so they fail Exists and are
			// not listed; only items that took a slot of their own are returned.
			if (AutoPlaceItemToBox(fidplayer, item) >= 0 && m_Kernel.Exists(item))
				held.add(item);
		}
		return held;
	}

	/** All or none */
	public boolean PlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList)
	{
		// When the list does not fit, every created item is destroyed and nothing is placed.
		List<FIXEDNESSID> items = Create(ItemList);
		boolean fits = m_ContainerSystem.Fits(Boxes(fidplayer), items, List.of(), List.of());
		for (FIXEDNESSID item : items)
		{
			// A created item that could not be placed is destroyed, so no loose items remain.
			if (!fits || AutoPlaceItemToBox(fidplayer, item) < 0)
				m_Kernel.DestroySelf(item);
		}
		return fits;
	}

	/** Each entry that fits whole is placed and returned */
	public ArrayList<PlaceItemInfo> AutoPlacePackItemList(FIXEDNESSID fidplayer, ArrayList<PlaceItemInfo> ItemList)
	{
		ArrayList<PlaceItemInfo> held = new ArrayList<PlaceItemInfo>();
		for (PlaceItemInfo info : ItemList)
		{
			// Each entry is checked against the boxes as left by the entries placed before it.
			if (PlacePackItemList(fidplayer, new ArrayList<PlaceItemInfo>(List.of(info))))
				held.add(info);
		}
		return held;
	}

	public int GetPackItemCount(FIXEDNESSID oid, String id)
	{
		int count = 0;
		// Sums the folded counts of the config across both boxes.
		for (FIXEDNESSID box : Boxes(oid))
			count += m_ContainerSystem.GetItemCount(box, id);
		return count;
	}

	/**
	 * In the order of placing, the order in which CheckPlacePackItemList counts the removed items; nothing is
	 * removed when the pack holds fewer than num
	 */
	public int RemoveItemCount(FIXEDNESSID oid, String id, int num)
	{
		// Returns 1 on a shortfall and 0 on success; a pack holding 3 asked for 5 gives 1 and
		// removes nothing.
		if (GetPackItemCount(oid, id) < num)
			return 1;
		// Takes from the quick bar first, then from the pack box, slot by slot.
		m_ContainerSystem.Remove(Boxes(oid), id, num);
		return 0;
	}

	/** The pack and the quick bar take any item and let any item go: 1 allows */
	public int OnTestAdd(FIXEDNESSID fid, VarList vArg)
	{
		return 1;
	}

	/**
	 * ContainerSystem.Ask reaches these only when BoxOwner.ini has PackBox and QuickBar sections
	 * whose Owner is PackSystem, since AddBox names each box config after the box.
	 */
	public int OnTestRemove(FIXEDNESSID fid, VarList vArg)
	{
		return 1;
	}

	public boolean IsPackBoxViewID(int nViewIndex)
	{
		return nViewIndex == PACK_BOX_VIEW_ID || nViewIndex == QUICK_BAR_VIEW_ID;
	}

	public ArrayList<FIXEDNESSID> GetAllItems(FIXEDNESSID pid)
	{
		// Items of the quick bar first, then those of the pack box, in slot order.
		return new ArrayList<FIXEDNESSID>(m_ContainerSystem.Items(Boxes(pid)));
	}

	public ArrayList<FIXEDNESSID> GetAvailableTimeItem(FIXEDNESSID oid, String ItemID)
	{
		ArrayList<FIXEDNESSID> items = new ArrayList<FIXEDNESSID>();
		for (FIXEDNESSID item : m_ContainerSystem.Items(Boxes(oid)))
		{
			// Keeps the items of the config that ItemBaseSystem reports as inside their time
			// limit.
			if (m_Kernel.GetConfig(item).equals(ItemID) && m_ItemBaseSystem.IsItemInTimeLimit(item))
				items.add(item);
		}
		return items;
	}
}
