/*
 * Fights run on int arrays {HP, Attack, Defense} built by Units or from defender configs. Resolve
 * and Strike lower HP in those arrays in place, and then Save copies the attackers' HP back by
 * position. Both Fight overloads call Save after Resolve. The static m_FightSeq is shared by all
 * calls and numbers the replay names.
 */
package com.d2.serv.game.FightModule;

import com.d2.serv.game.Interface.IFightSystem;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.BaseModule;
import com.d2.serv.game.Public.DomainDefine;
import com.d2.serv.game.Public.Fight;
import com.d2.serv.game.Public.PropertyIndex;

import java.util.ArrayList;
import java.util.List;

// 战斗模块: 两方轮流出手, 每个活着的单位打对方第一个活着的单位, 伤害为 Attack 减对方 Defense(至少 1),
// HP 最低为 0; 一方全部倒下时战斗结束。攻方的 HP 写回对象; 守方(场景 npc 或战斗配置)每次从自己的数值开始, HP 不写回。
public class FightSystem extends BaseModule implements IFightSystem
{
	// 战斗序号, 作为录像名
	static int m_FightSeq = 0;

	// 活着(HP 大于 0)才能战斗
	@Override
	public boolean CanFight(FIXEDNESSID player, int mode)
	{
		return m_Kernel.QueryInt(player, PropertyIndex.HP) > 0;
	}

	// 与 npc 对象战斗
	@Override
	public void Fight(FIXEDNESSID[] attackers, FIXEDNESSID[] targets)
	{
		List<int[]> b = Units(targets);
		List<int[]> a = Units(attackers);
		Resolve(a, b);
		Save(attackers, a);
	}

	// 与战斗配置战斗(null 的项不出战), 返回 1 表示攻方获胜。带参数的战斗结果以 fight domain 的
	// GameWorld/OnDomainMessage 返回, self 为第一个攻方: [SERVER_FIGHT, 0, 录像名, reason, win, 攻方剩余 HP,
	// 守方剩余 HP, 攻方名, 守方配置, 攻方人数, 守方人数, args...]
	@Override
	public int Fight(FIXEDNESSID[] attackers, Fight[] defenders, int reason, VarList args)
	{
		List<int[]> a = Units(attackers);
		List<int[]> b = new ArrayList<>();
		String config = "";
		for (Fight f : defenders)
		{
			if (f == null)
				continue;
			// Only the first non-null defender's config is reported; if every entry is null it
			// stays empty.
			if (b.isEmpty())
				config = f.Config;
			b.add(new int[] { m_Kernel.QueryConfigInt(f.Config, PropertyIndex.HP), m_Kernel.QueryConfigInt(f.Config, PropertyIndex.Attack),
					m_Kernel.QueryConfigInt(f.Config, PropertyIndex.Defense) });
		}
		// With no defenders the attackers win at once without a blow; with no live attackers the
		// first counter check makes this 0.
		int win = Resolve(a, b);
		Save(attackers, a);
		if (args == null)
			return win;
		VarList msg = new VarList();
		msg.AddInt(DomainDefine.SERVER_FIGHT);
		msg.AddInt(0);
		// Pre-increment, so names run fight1, fight2 and so on across calls.
		msg.AddString("fight" + (++m_FightSeq));
		msg.AddInt(reason);
		msg.AddInt(win);
		msg.AddInt(Sum(a));
		msg.AddInt(Sum(b));
		// Needs at least one attacker, or attackers[0] throws here.
		msg.AddString(m_Kernel.QueryString(attackers[0], PropertyIndex.Name));
		msg.AddString(config);
		msg.AddInt(a.size());
		msg.AddInt(b.size());
		// Extra args follow the fixed fields; any non-int entry is read as a string.
		for (int i = 0; i < args.Size(); i++)
		{
			if (args.Type(i) == VarList.TYPE_INT)
				msg.AddInt(args.IntValue(i));
			else
				msg.AddString(args.StringValue(i));
		}
		// The cast needs a GameKernel; the event is handed to Post as a task instead of being
		// fired inline.
		final GameKernel kernel = (GameKernel) m_Kernel;
		final FIXEDNESSID self = attackers[0];
		kernel.Post(() -> kernel.FireEvent("GameWorld", "OnDomainMessage", self, kernel.GetGameWorld(), msg));
		return win;
	}

	// 对象的 {HP, Attack, Defense}
	static List<int[]> Units(FIXEDNESSID[] objs)
	{
		List<int[]> units = new ArrayList<>();
		for (FIXEDNESSID obj : objs)
			units.add(new int[] { m_Kernel.QueryInt(obj, PropertyIndex.HP), m_Kernel.QueryInt(obj, PropertyIndex.Attack),
					m_Kernel.QueryInt(obj, PropertyIndex.Defense) });
		return units;
	}

	static void Save(FIXEDNESSID[] objs, List<int[]> units)
	{
		for (int i = 0; i < objs.length; i++)
			m_Kernel.SetInt(objs[i], PropertyIndex.HP, units.get(i)[0]);
	}

	static int Sum(List<int[]> units)
	{
		int hp = 0;
		for (int[] u : units)
			hp += u[0];
		return hp;
	}

	// 攻方先出手, 返回 1 攻方获胜(守方全部倒下), 0 攻方全部倒下
	static int Resolve(List<int[]> a, List<int[]> b)
	{
		while (true)
		{
			if (!Strike(a, b))
				return 1;
			if (!Strike(b, a))
				return 0;
		}
	}

	// from 一方出手, 返回 to 一方是否还有活着的单位
	static boolean Strike(List<int[]> from, List<int[]> to)
	{
		int[] target = Alive(to);
		for (int[] u : from)
		{
			if (target == null)
				return false;
			if (u[0] > 0)
			{
				// Damage is Attack minus the target's Defense, never below 1, and HP never drops
				// below 0. For example, Attack 10 on Defense 4 and HP 5 leaves 0 HP, and Attack 3
				// on Defense 8 still deals 1.
				target[0] = Math.max(0, target[0] - Math.max(1, u[1] - target[2]));
				// Re-pick after each blow so the next striker hits the next live unit.
				target = Alive(to);
			}
		}
		return target != null;
	}

	/**
	 * First unit with HP above 0 in list order, or null; the array itself is returned, so callers
	 * change it.
	 */
	static int[] Alive(List<int[]> units)
	{
		for (int[] u : units)
			if (u[0] > 0)
				return u;
		return null;
	}
}
