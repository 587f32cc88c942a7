/*
 * Holds one domain's data and runs its work on a thread of its own. The data is a list of named
 * fields, and each field holds properties and records (tables of rows). Callers address fields,
 * properties, records, rows and columns by list position. Post queues tasks such as InitServer and
 * game messages, and Loop drains them one at a time. Between tasks, Loop fires the heartbeats that
 * are due. m_Pending counts work that is queued or running, so IsIdle can report a quiet domain.
 * Data methods lock the object, and outgoing calls to the game are posted to the kernel instead of
 * being run here.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * 一个 domain: 自己的数据、心跳和线程。消息和心跳都在这个线程上处理;
 * 数据的每次读写都持有本对象的锁, 游戏一方的读取因此是安全的。
 */
public class Domain implements IDomain
{
	/**
	 * Properties are only ever appended, so a property index stays fixed once it is handed out.
	 */
	private static class Field
	{
		String m_Name;
		List<Prop> m_Props = new ArrayList<Prop>();
		/** 删除的表格留下 null, 保住其他表格的索引 */
		List<Rec> m_Recs = new ArrayList<Rec>();
	}

	/**
	 * m_Value always comes from GameKernel.Convert with m_Type: from null at creation, then from
	 * each write through SetProp.
	 */
	private static class Prop
	{
		String m_Name;
		int m_Type;
		boolean m_Public;
		Object m_Value;
	}

	/**
	 * m_Types is a clone taken at creation, and its length is the column count. Each row is an
	 * Object[] whose cells are converted to their column's type on every SetCell.
	 */
	private static class Rec
	{
		String m_Name;
		int m_MaxRows;
		int[] m_Types;
		boolean m_Public;
		List<Object[]> m_Rows = new ArrayList<Object[]>();
	}

	/**
	 * Only one beat exists per (field, heartId) pair, because AddHeartBeatCount removes the older
	 * one. m_Due is an absolute GameClock.NowMillis time.
	 */
	private static class Beat
	{
		int m_Field;
		int m_HeartId;
		long m_Due;
		int m_Period;
		/** 还要触发的次数, -1 不限 */
		int m_Left;
	}

	private final String m_Name;
	private final IDomainServer m_Server;
	private final GameKernel m_Kernel;
	private final List<Field> m_Fields = new ArrayList<Field>();
	/**
	 * Maps a heart id to the static handler found by DeclareHeart. When a beat fires with an id
	 * that has no entry, nothing happens.
	 */
	private final Map<Integer, Method> m_Hearts = new HashMap<Integer, Method>();
	/**
	 * DueBeat scans this list in insertion order. When several beats are due, the one added
	 * earliest fires first.
	 */
	private final List<Beat> m_Beats = new ArrayList<Beat>();
	/**
	 * Filled from any thread by Post and drained only by the domain thread, in FIFO order.
	 */
	private final LinkedBlockingQueue<Runnable> m_Queue = new LinkedBlockingQueue<Runnable>();
	/** 已排队或正在处理的消息和心跳 */
	private int m_Pending = 0;
	/**
	 * Volatile because Stop writes it from another thread while Loop reads it on every pass.
	 */
	private volatile boolean m_Running = true;
	private final Thread m_Thread;

	/** server 为 null 的 domain 只有名字和索引(fight), 没有线程 */
	public Domain(String name, IDomainServer server, GameKernel kernel)
	{
		m_Name = name;
		m_Server = server;
		m_Kernel = kernel;
		// Only a domain with a server gets a thread. Without one, m_Thread stays null, and Message
		// and Stop check for that.
		m_Thread = server == null ? null : new Thread(this::Loop, "domain-" + name);
		if (server != null)
		{
			// As a daemon, the thread does not keep the JVM alive on its own.
			m_Thread.setDaemon(true);
			m_Thread.start();
			// Posted from the constructor, so InitServer is the first task in the FIFO queue and
			// runs before any message.
			Post(() -> server.InitServer(this));
		}
	}

	/** 游戏一方发来的消息, 进入本 domain 的队列 */
	public void Message(int id, String from, VarList args)
	{
		// A domain without a server drops messages.
		if (m_Server != null)
		{
			// Null args become an empty VarList, so DomainMessage never receives null.
			VarList msg = args == null ? new VarList() : args.Copy();
			Post(() -> m_Server.DomainMessage(this, id, from, msg));
		}
	}

	/**
	 * The counter is raised before the task enters the queue. IsIdle therefore never sees a task
	 * that is queued but not counted, and Run lowers the counter once the task ends.
	 */
	private void Post(Runnable task)
	{
		synchronized (this)
		{
			m_Pending++;
		}
		m_Queue.add(task);
	}

	/** 队列空, 没有正在处理的消息, 也没有到期的心跳 */
	public synchronized boolean IsIdle()
	{
		// A beat that is due but not yet taken by Loop also counts as work. A beat waiting out the
		// 5 ms poll therefore still keeps the domain busy.
		return m_Pending == 0 && DueBeat() == null;
	}

	public void Stop()
	{
		// The loop ends at its next check of m_Running, or at once if the interrupt breaks a
		// waiting poll. Stop does not wait for the thread to end.
		m_Running = false;
		if (m_Thread != null)
			m_Thread.interrupt();
	}

	private void Loop()
	{
		while (m_Running)
		{
			try
			{
				// Each pass waits at most 5 ms for one task, then fires every beat due at that
				// moment. Heartbeats are checked even when no messages arrive, and a burst of
				// messages alternates with due beats.
				Runnable task = m_Queue.poll(5, TimeUnit.MILLISECONDS);
				if (task != null)
					Run(task);
				Beat beat;
				// TakeBeat reschedules or removes each beat before it runs, so the beat is no
				// longer due and the inner loop moves on.
				while ((beat = TakeBeat()) != null)
				{
					Beat b = beat;
					// TakeBeat has already raised m_Pending for this beat, and Run's decrement
					// balances it.
					Run(() -> Invoke(b));
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Every message and heartbeat runs through here. Any Throwable is traced and printed, so one
	 * failing handler does not end the loop. The decrement after the catch runs in both cases.
	 */
	private void Run(Runnable task)
	{
		try
		{
			task.run();
		}
		catch (Throwable e)
		{
			Trace("domain " + m_Name + ": " + e);
			e.printStackTrace();
		}
		synchronized (this)
		{
			m_Pending--;
		}
	}

	/**
	 * The handler is looked up under the lock but invoked outside it, so other threads can read
	 * data while it runs. It receives the field, the current millis and the count left after
	 * TakeBeat. With count 3 it fires with 2, 1, then 0.
	 */
	private void Invoke(Beat b)
	{
		Method m;
		synchronized (this)
		{
			m = m_Hearts.get(b.m_HeartId);
		}
		if (m == null)
			return;
		try
		{
			m.invoke(null, b.m_Field, GameClock.NowMillis(), b.m_Left);
		}
		catch (ReflectiveOperationException e)
		{
			// Unwraps the reflective wrapper, so Run's trace shows the handler's own exception.
			throw new RuntimeException(e.getCause() == null ? e : e.getCause());
		}
	}

	/**
	 * Called only with the lock held, from IsIdle and TakeBeat. It returns the first beat in the
	 * list whose due time has passed.
	 */
	private Beat DueBeat()
	{
		long now = GameClock.NowMillis();
		for (Beat b : m_Beats)
			if (b.m_Due <= now)
				return b;
		return null;
	}

	/** 取出一个到期的心跳: 先改期或删掉, 处理函数里重新加入的心跳因此保留 */
	private synchronized Beat TakeBeat()
	{
		Beat b = DueBeat();
		if (b == null)
			return null;
		// Count -1 is never decremented and never reaches 0, so the beat repeats. Count 3 reaches
		// 0 on its third firing and is removed. A count of 0 fires once, with 0, then is removed.
		if (b.m_Left > 0)
			b.m_Left--;
		// The next due time is measured from when the beat fired, not from its old due time, so a
		// late firing shifts the rest of the schedule.
		if (b.m_Left == 0)
			m_Beats.remove(b);
		else
			b.m_Due = GameClock.NowMillis() + b.m_Period;
		// Raised under the same lock as the take, so IsIdle never sees the beat as neither due nor
		// pending.
		m_Pending++;
		return b;
	}

	// 心跳

	@Override
	public synchronized void DeclareHeart(int heartId, Class<?> cls, String method)
	{
		try
		{
			// getMethod finds only public methods with exactly (Integer, Long, Integer)
			// parameters. Invoke calls the method with a null receiver, so it must be static.
			// Declaring an id again replaces its handler.
			m_Hearts.put(heartId, cls.getMethod(method, Integer.class, Long.class, Integer.class));
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("domain " + m_Name + ": no heart handler " + cls.getName() + "." + method, e);
		}
	}

	@Override
	public synchronized void AddHeartBeatCount(int field, int heartId, int delayMs, int count)
	{
		// Removing first keeps one beat per pair. Adding again resets both the due time and the
		// count.
		RemoveHeart(field, heartId);
		Beat b = new Beat();
		b.m_Field = field;
		b.m_HeartId = heartId;
		b.m_Period = delayMs;
		// The first firing comes delayMs after now, not at once.
		b.m_Due = GameClock.NowMillis() + delayMs;
		b.m_Left = count;
		m_Beats.add(b);
	}

	@Override
	public void AddHeartBeat(int field, int heartId, int periodMs)
	{
		AddHeartBeatCount(field, heartId, periodMs, -1);
	}

	@Override
	public synchronized void RemoveHeart(int field, int heartId)
	{
		// A handler that removes its own beat stops any further firings, because TakeBeat
		// rescheduled the beat before the handler ran.
		m_Beats.removeIf(b -> b.m_Field == field && b.m_HeartId == heartId);
	}

	// 数据域

	private Field F(int field)
	{
		// Out-of-range indices, including -1 from a failed Find, give null. The public methods
		// turn that into a no-op or a default value.
		return field >= 0 && field < m_Fields.size() ? m_Fields.get(field) : null;
	}

	private Prop P(int field, int prop)
	{
		Field f = F(field);
		return f != null && prop >= 0 && prop < f.m_Props.size() ? f.m_Props.get(prop) : null;
	}

	private Rec R(int field, int rec)
	{
		Field f = F(field);
		// Also returns null for a removed record, whose slot holds null.
		return f != null && rec >= 0 && rec < f.m_Recs.size() ? f.m_Recs.get(rec) : null;
	}

	private Object[] Row(int field, int rec, int row)
	{
		Rec r = R(field, rec);
		return r != null && row >= 0 && row < r.m_Rows.size() ? r.m_Rows.get(row) : null;
	}

	/** 公开的属性, 游戏一方能读到 */
	synchronized boolean IsPublicProp(int field, int prop)
	{
		// Package-private checks that DomainAccess uses to decide what the game side may read.
		Prop p = P(field, prop);
		return p != null && p.m_Public;
	}

	synchronized boolean IsPublicRec(int field, int rec)
	{
		Rec r = R(field, rec);
		return r != null && r.m_Public;
	}

	@Override
	public synchronized int FindField(String name)
	{
		for (int i = 0; i < m_Fields.size(); i++)
			if (m_Fields.get(i).m_Name.equals(name))
				return i;
		return -1;
	}

	@Override
	public synchronized boolean CreateField(String name)
	{
		// A duplicate name is refused with false. The new field's index is its position, the
		// former size of the list.
		if (FindField(name) != -1)
			return false;
		Field f = new Field();
		f.m_Name = name;
		m_Fields.add(f);
		return true;
	}

	@Override
	public synchronized int FindPropertyIndex(int field, String name)
	{
		Field f = F(field);
		for (int i = 0; f != null && i < f.m_Props.size(); i++)
			if (f.m_Props.get(i).m_Name.equals(name))
				return i;
		return -1;
	}

	@Override
	public synchronized boolean CreateProperty(int field, String name, int type, boolean save, boolean pub)
	{
		Field f = F(field);
		// The save flag is not stored.
		if (f == null || FindPropertyIndex(field, name) != -1)
			return false;
		Prop p = new Prop();
		p.m_Name = name;
		p.m_Type = type;
		p.m_Public = pub;
		p.m_Value = GameKernel.Convert(type, null);
		f.m_Props.add(p);
		return true;
	}

	@Override
	public synchronized int GetPropertyType(int field, int prop)
	{
		Prop p = P(field, prop);
		return p == null ? 0 : p.m_Type;
	}

	@Override
	public synchronized int FindRecIndex(int field, String name)
	{
		Field f = F(field);
		for (int i = 0; f != null && i < f.m_Recs.size(); i++)
			if (f.m_Recs.get(i) != null && f.m_Recs.get(i).m_Name.equals(name))
				return i;
		return -1;
	}

	@Override
	public synchronized boolean CreateRecord(int field, String name, int maxRows, boolean save, boolean pub, int[] colTypes)
	{
		Field f = F(field);
		if (f == null || FindRecIndex(field, name) != -1)
			return false;
		Rec r = new Rec();
		r.m_Name = name;
		r.m_MaxRows = maxRows;
		r.m_Types = colTypes.clone();
		r.m_Public = pub;
		f.m_Recs.add(r);
		return true;
	}

	@Override
	public synchronized void RemoveRecord(int field, int rec)
	{
		if (R(field, rec) != null)
			F(field).m_Recs.set(rec, null);
	}

	@Override
	public synchronized void SetRecordMaxRows(int field, int rec, int max)
	{
		Rec r = R(field, rec);
		// Lowering the maximum does not drop rows that already exist.
		if (r != null)
			r.m_MaxRows = max;
	}

	@Override
	public synchronized int GetRecordRows(int field, int rec)
	{
		Rec r = R(field, rec);
		return r == null ? 0 : r.m_Rows.size();
	}

	@Override
	public synchronized int GetRecordClos(int field, int rec)
	{
		Rec r = R(field, rec);
		return r == null ? 0 : r.m_Types.length;
	}

	@Override
	public synchronized int GetRecordCloType(int field, int rec, int col)
	{
		Rec r = R(field, rec);
		return r == null || col < 0 || col >= r.m_Types.length ? 0 : r.m_Types[col];
	}

	// 属性值

	private void SetProp(int field, int prop, Object value)
	{
		Prop p = P(field, prop);
		if (p != null)
			p.m_Value = GameKernel.Convert(p.m_Type, value);
	}

	@Override
	public synchronized int QueryInt(int field, int prop)
	{
		Prop p = P(field, prop);
		// A value that is not a Number reads as 0. A float is truncated by intValue, so 2.9f reads
		// as 2.
		return p != null && p.m_Value instanceof Number ? ((Number) p.m_Value).intValue() : 0;
	}

	@Override
	public synchronized void SetInt(int field, int prop, int value)
	{
		SetProp(field, prop, value);
	}

	@Override
	public synchronized void SetFloat(int field, int prop, float value)
	{
		SetProp(field, prop, value);
	}

	@Override
	public synchronized void SetString(int field, int prop, String value)
	{
		SetProp(field, prop, value);
	}

	// 表格

	private Object Cell(int field, int rec, int row, int col)
	{
		Object[] r = Row(field, rec, row);
		// Gives null when any level is out of range. The column is checked against the row's own
		// length.
		return r != null && col >= 0 && col < r.length ? r[col] : null;
	}

	private void SetCell(int field, int rec, int row, int col, Object value)
	{
		Object[] r = Row(field, rec, row);
		if (r != null && col >= 0 && col < r.length)
			r[col] = GameKernel.Convert(R(field, rec).m_Types[col], value);
	}

	@Override
	public synchronized int QueryRecordInt(int field, int rec, int row, int col)
	{
		Object v = Cell(field, rec, row, col);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public synchronized String QueryRecordString(int field, int rec, int row, int col)
	{
		Object v = Cell(field, rec, row, col);
		return v instanceof String ? (String) v : "";
	}

	@Override
	public synchronized VarList QueryRecordRows(int field, int rec, int row)
	{
		VarList list = new VarList();
		Object[] r = Row(field, rec, row);
		for (int i = 0; r != null && i < r.length; i++)
		{
			// Cells are mapped by their Java type: Integer, Float and String. Anything else is
			// cast to FIXEDNESSID. Column order is kept.
			if (r[i] instanceof Integer)
				list.AddInt((Integer) r[i]);
			else if (r[i] instanceof Float)
				list.AddFloat((Float) r[i]);
			else if (r[i] instanceof String)
				list.AddString((String) r[i]);
			else
				list.AddObject((FIXEDNESSID) r[i]);
		}
		return list;
	}

	@Override
	public synchronized void SetRecordInt(int field, int rec, int row, int col, int value)
	{
		SetCell(field, rec, row, col, value);
	}

	@Override
	public synchronized void SetRecordFloat(int field, int rec, int row, int col, float value)
	{
		SetCell(field, rec, row, col, value);
	}

	@Override
	public synchronized void SetRecordString(int field, int rec, int row, int col, String value)
	{
		SetCell(field, rec, row, col, value);
	}

	@Override
	public synchronized boolean AddRecordRows(int field, int rec, int row, VarList values)
	{
		Rec r = R(field, rec);
		return r != null && GameKernel.AddRow(r.m_Rows, r.m_MaxRows, r.m_Types, row, values);
	}

	@Override
	public synchronized void RemoveRecordRows(int field, int rec, int row)
	{
		// Validating the row first means remove(int) only takes an existing index.
		if (Row(field, rec, row) != null)
			R(field, rec).m_Rows.remove(row);
	}

	@Override
	public synchronized void ClearRecord(int field, int rec)
	{
		Rec r = R(field, rec);
		if (r != null)
			r.m_Rows.clear();
	}

	private int FindRow(int field, int rec, int col, Object value)
	{
		// A linear scan that returns the first matching row. The lookup value is a boxed Integer
		// or a String, so equals matches only cells of the same Java type: Integer 5 does not
		// match a cell holding 5.0f.
		for (int i = 0; i < GetRecordRows(field, rec); i++)
			if (value.equals(Cell(field, rec, i, col)))
				return i;
		return -1;
	}

	@Override
	public synchronized int FindRecordInt(int field, int rec, int col, int value)
	{
		return FindRow(field, rec, col, value);
	}

	@Override
	public synchronized int FindRecordString(int field, int rec, int col, String value)
	{
		// A null value gives -1 before equals is ever called on it.
		return value == null ? -1 : FindRow(field, rec, col, value);
	}

	// 环境

	@Override
	public int GetGameWorldNow()
	{
		// Uses GameClock.Now, not the NowMillis clock that heartbeats use.
		return GameClock.Now();
	}

	@Override
	public String GetWorkPath()
	{
		return m_Kernel.GetWorkPath();
	}

	@Override
	public void Trace(String info)
	{
		m_Kernel.Trace(info);
	}

	@Override
	public void SavePlayerLog(String player, int type, String find, String key1, String key2, String key3, String key4, String note)
	{
		m_Kernel.PlayerLog(player, type, find, key1, key2, key3, key4, note);
	}

	// 发往游戏一方: 复制参数, 在游戏线程上执行; 玩家不在线时内核丢弃

	private void ToGame(VarList args, Consumer<VarList> send)
	{
		// Null args stay null, unlike in Message. send is not run here but posted to the kernel,
		// so it runs later on the game thread.
		VarList a = args == null ? null : args.Copy();
		m_Kernel.Post(() -> send.accept(a));
	}

	@Override
	public void CustomByPlayerName(String name, int customId, VarList args)
	{
		ToGame(args, a -> m_Kernel.CustomByName(name, customId, a));
	}

	/** RunCommand 自己复制参数并交给游戏线程 */
	@Override
	public void CommandByPlayerName(String name, int cmd, VarList args)
	{
		m_Kernel.RunCommand(name, cmd, args);
	}

	@Override
	public void SysInfoByPlayerName(String name, int type, String textId, VarList args)
	{
		// FindPlayer runs inside the posted task, so the player is resolved on the game thread
		// when the task runs, not when the domain sends.
		ToGame(args, a -> m_Kernel.SysInfo(m_Kernel.FindPlayer(name), type, textId, a));
	}

	@Override
	public void ShowMsgBoxByPlayerName(String name, int msgType, int style, String textId, VarList args, Object extra)
	{
		// extra is passed on as it is, next to the args.
		ToGame(args, a -> m_Kernel.ShowMsgBox(m_Kernel.FindPlayer(name), msgType, style, textId, a, extra));
	}

	@Override
	public void SysInfoByWorld(int type, String textId, VarList args)
	{
		ToGame(args, a -> m_Kernel.SysInfoByWorld(type, textId, a));
	}

	@Override
	public void CustomByChannel(int channel, int customId, VarList args)
	{
		ToGame(args, a -> m_Kernel.CustomByChannel(channel, customId, a));
	}
}
