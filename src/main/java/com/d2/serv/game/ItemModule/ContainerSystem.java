package com.d2.serv.game.ItemModule;

import com.d2.serv.game.Interface.IContainerSystem;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.PlaceItemInfo;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The player's named boxes and the items in their slots. Items of one config, binding and creation time fold
 * into one stack of at most ItemMaxFoldNum. A move between two views asks the module that owns the source box
 * OnTestRemove and the owner of the destination box OnTestAdd, with [item, srcView, dstView, dstPos]; both must
 * answer 1. The owner of a box is named by Resource/item/BoxOwner.ini (box config -> module name).
 */
public class ContainerSystem extends BaseModule implements IContainerSystem
{
	static GameKernel m_Game;
	static Ini m_Owners;

	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		m_Game = (GameKernel) kernel;
		return true;
	}

	public boolean ThreadInitialize(IKernel kernel)
	{
		m_Owners = new Ini(m_Kernel.GetWorkPath() + "/Resource/item/BoxOwner.ini");
		if (!m_Owners.LoadIniFile())
		{
			m_Kernel.Trace(m_Owners + " load err!!");
			return false;
		}
		return true;
	}

	/** Gives the player the box (config = name) with that capacity and the view onto it, when missing */
	public static void AddBox(FIXEDNESSID player, String box, int capacity, int view)
	{
		if (m_Kernel.FindBoxIndex(player, box) == -1)
			m_Kernel.CreateBox(player, box, box, capacity);
		if (!m_Kernel.FindView(player, view))
			m_Kernel.AddView(player, m_Game.GetBox(player, box), view);
	}

	public FIXEDNESSID GetBox(FIXEDNESSID player, String boxName)
	{
		return m_Game.GetBox(player, boxName);
	}

	public int GetItemCount(FIXEDNESSID box, String config)
	{
		int count = 0;
		for (FIXEDNESSID item : Items(List.of(box)))
		{
			if (m_Kernel.GetConfig(item).equals(config))
				count += Fold(item);
		}
		return count;
	}

	/** The first free slot when at least count slots are free, else -1 */
	public int CheckItemAutoToBox(FIXEDNESSID box, int count)
	{
		int first = -1;
		int free = 0;
		for (int pos = 0; pos < m_Game.GetBoxCapacity(box); pos++)
		{
			if (!m_Kernel.Exists(m_Kernel.GetBoxItem(box, pos)))
			{
				first = first < 0 ? pos : first;
				free++;
			}
		}
		return free >= count ? first : -1;
	}

	public int PlaceItemToPos(FIXEDNESSID box, FIXEDNESSID item, int pos, boolean flag)
	{
		return m_Game.PlaceInBox(box, item, pos) ? pos : -1;
	}

	public boolean RemoveItemByPos(FIXEDNESSID box, int pos, int count)
	{
		FIXEDNESSID item = m_Kernel.GetBoxItem(box, pos);
		if (!m_Kernel.Exists(item) || Fold(item) < count)
			return false;
		Take(item, count);
		return true;
	}

	public int RemoveItemCount(FIXEDNESSID box, String config, int count)
	{
		return Remove(List.of(box), config, count);
	}

	public void AutoPlaceItemToBox(FIXEDNESSID player, String boxName, FIXEDNESSID item)
	{
		Place(List.of(GetBox(player, boxName)), item);
	}

	/** The client drags the item in slot srcPos of view srcView onto slot dstPos of view dstView */
	public boolean MoveItem(FIXEDNESSID player, int srcView, int srcPos, int dstView, int dstPos)
	{
		FIXEDNESSID src = m_Kernel.GetViewBox(player, srcView);
		FIXEDNESSID dst = m_Kernel.GetViewBox(player, dstView);
		FIXEDNESSID item = m_Kernel.GetBoxItem(src, srcPos);
		FIXEDNESSID target = m_Kernel.GetBoxItem(dst, dstPos);
		if (!m_Kernel.Exists(item) || dstPos < 0 || dstPos >= m_Game.GetBoxCapacity(dst) || item.equals(target))
			return false;
		VarList args = new VarList();
		args.AddObject(item);
		args.AddInt(srcView);
		args.AddInt(dstView);
		args.AddInt(dstPos);
		if (Ask(src, "OnTestRemove", player, args) != 1 || Ask(dst, "OnTestAdd", player, args) != 1)
			return false;
		if (!m_Kernel.Exists(target))
			return m_Game.PlaceInBox(dst, item, dstPos);
		// An occupied slot takes only what folds onto its stack.
		return FoldOnto(target, item) > 0;
	}

	/** The answer of the box owner's OnTestRemove or OnTestAdd; 0 when the box has no owner module */
	int Ask(FIXEDNESSID box, String test, FIXEDNESSID player, VarList args)
	{
		String name = m_Owners.GetKeyValue(m_Kernel.GetConfig(box), "Owner", "");
		IModule owner = m_Kernel.FindModule(name);
		try
		{
			return (Integer) owner.getClass().getMethod(test, FIXEDNESSID.class, VarList.class).invoke(owner, player, args.Copy());
		}
		catch (Exception e)
		{
			m_Kernel.Trace("ContainerSystem: " + test + " of box " + m_Kernel.GetConfig(box) + " owner '" + name + "': " + e);
			return 0;
		}
	}

	static int Fold(FIXEDNESSID item)
	{
		return m_Kernel.QueryInt(item, PropertyIndex.ItemFoldNum);
	}

	static int MaxFold(FIXEDNESSID item)
	{
		return Math.max(1, m_Kernel.QueryInt(item, PropertyIndex.ItemMaxFoldNum));
	}

	static boolean CanFold(FIXEDNESSID stack, FIXEDNESSID item)
	{
		return m_Kernel.GetConfig(stack).equals(m_Kernel.GetConfig(item))
				&& m_Kernel.QueryInt(stack, PropertyIndex.ItemBindingStatus) == m_Kernel.QueryInt(item, PropertyIndex.ItemBindingStatus)
				&& m_Kernel.QueryInt(stack, PropertyIndex.CreateItemTime) == m_Kernel.QueryInt(item, PropertyIndex.CreateItemTime);
	}

	/** Moves what fits of the item onto the stack; returns the count moved */
	static int FoldOnto(FIXEDNESSID stack, FIXEDNESSID item)
	{
		int count = CanFold(stack, item) ? Math.min(Fold(item), MaxFold(stack) - Fold(stack)) : 0;
		if (count > 0)
		{
			m_Kernel.IncInt(stack, PropertyIndex.ItemFoldNum, count);
			Take(item, count);
		}
		return count;
	}

	/** Takes count from the stack; an emptied stack is destroyed */
	static void Take(FIXEDNESSID item, int count)
	{
		if (Fold(item) > count)
			m_Kernel.IncInt(item, PropertyIndex.ItemFoldNum, -count);
		else
			m_Kernel.DestroySelf(item);
	}

	/** The items in the boxes, in box and slot order */
	List<FIXEDNESSID> Items(List<FIXEDNESSID> boxes)
	{
		List<FIXEDNESSID> items = new ArrayList<FIXEDNESSID>();
		for (FIXEDNESSID box : boxes)
		{
			for (int pos = 0; pos < m_Game.GetBoxCapacity(box); pos++)
			{
				FIXEDNESSID item = m_Kernel.GetBoxItem(box, pos);
				if (m_Kernel.Exists(item))
					items.add(item);
			}
		}
		return items;
	}

	/** Removes up to count items of the config from the boxes in order; returns the number removed */
	int Remove(List<FIXEDNESSID> boxes, String config, int count)
	{
		int left = count;
		for (FIXEDNESSID item : Items(boxes))
		{
			if (left > 0 && m_Kernel.GetConfig(item).equals(config))
			{
				int take = Math.min(left, Fold(item));
				Take(item, take);
				left -= take;
			}
		}
		return count - left;
	}

	/**
	 * Places the item into the boxes: first onto the stacks it folds with, then the rest into the first free
	 * slot, in box order. Returns the slot that took the last of it, or -1 when the rest did not fit (the rest
	 * stays in the item).
	 */
	int Place(List<FIXEDNESSID> boxes, FIXEDNESSID item)
	{
		for (FIXEDNESSID stack : Items(boxes))
		{
			if (stack.equals(item) || FoldOnto(stack, item) <= 0)
				continue;
			if (!m_Kernel.Exists(item))
				return m_Game.GetPos(stack);
		}
		for (FIXEDNESSID box : boxes)
		{
			int pos = CheckItemAutoToBox(box, 1);
			if (pos >= 0 && m_Game.PlaceInBox(box, item, pos))
				return pos;
		}
		return -1;
	}

	/**
	 * Whether the items would all fit into the boxes after taking out the removed items and the counts of
	 * takes, placing them as Place does. Nothing changes.
	 */
	boolean Fits(List<FIXEDNESSID> boxes, List<FIXEDNESSID> adds, Collection<FIXEDNESSID> removed, List<PlaceItemInfo> takes)
	{
		List<FIXEDNESSID> slots = new ArrayList<FIXEDNESSID>();
		List<Integer> folds = new ArrayList<Integer>();
		for (FIXEDNESSID box : boxes)
		{
			for (int pos = 0; pos < m_Game.GetBoxCapacity(box); pos++)
			{
				FIXEDNESSID item = m_Kernel.GetBoxItem(box, pos);
				boolean held = m_Kernel.Exists(item) && !removed.contains(item);
				slots.add(held ? item : null);
				folds.add(held ? Fold(item) : 0);
			}
		}
		for (PlaceItemInfo take : takes)
		{
			int left = take.Count;
			for (int i = 0; i < slots.size(); i++)
			{
				if (left > 0 && slots.get(i) != null && m_Kernel.GetConfig(slots.get(i)).equals(take.ConfigID))
				{
					int count = Math.min(left, folds.get(i));
					left -= count;
					folds.set(i, folds.get(i) - count);
					slots.set(i, folds.get(i) == 0 ? null : slots.get(i));
				}
			}
			if (left > 0)
				return false;
		}
		for (FIXEDNESSID add : adds)
		{
			int left = Fold(add);
			for (int i = 0; i < slots.size() && left > 0; i++)
			{
				if (slots.get(i) != null && CanFold(slots.get(i), add))
				{
					int count = Math.max(0, Math.min(left, MaxFold(add) - folds.get(i)));
					left -= count;
					folds.set(i, folds.get(i) + count);
				}
			}
			int free = slots.indexOf(null);
			if (left > 0 && free < 0)
				return false;
			if (left > 0)
			{
				slots.set(free, add);
				folds.set(free, left);
			}
		}
		return true;
	}
}
