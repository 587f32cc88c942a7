/*
 * The constructor builds the global class, property and record numbering from the class files,
 * then this kernel's configs, creates the GameWorld object and starts a daemon game thread. That
 * thread takes one posted task at a time, polling every 20 ms, and after each poll fires the
 * hearts that are due. Modules register static handler methods by reflection into per-id lists
 * sorted by order and then by registration sequence; Dispatch filters them by class inheritance
 * and hands each one a fresh copy of the arguments. Objects live in one id map, boxes are objects
 * with slot arrays, players are kept by name across logout, and client output is written as text
 * lines.
 */
package com.d2.serv.game.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID_INIT;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.Ini;
import com.d2.serv.game.Kernel.Tools.VarList;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏内核: 对象(类、配置、属性、表格、容器、视窗)、回调、消息、心跳、频道和客户端输出。
 * 类和配置来自 Resource/class/*.ini 与 Resource/config/*.ini(按文件名顺序)。
 * 所有游戏一方的处理函数都在一个游戏线程上运行; 其他线程用 Post 把任务交给它。
 * 读取从不抛异常: 无效对象、-1 索引、越界的行列给出 0、""、false、-1 或无效对象。
 */
public class GameKernel implements IKernel
{
	/** 类型码, 与 VarList 相同 */
	static final Map<String, Integer> TYPES = Map.of("int", VarList.TYPE_INT, "float", VarList.TYPE_FLOAT, "string", VarList.TYPE_STRING, "object", VarList.TYPE_OBJECT);

	/** 类: 父类, 拥有的属性与表格(含继承的) */
	static class ClassDef
	{
		/**
		 * Section name from the class ini, which ClassIndex and the handler class filter match
		 * against.
		 */
		String m_Name;
		/**
		 * Position in s_ClassList; this is the value GetClassIndex and IsClass use.
		 */
		int m_Index;
		/**
		 * Resolved from m_ParentName only after every class file is read, so a parent may be
		 * declared in a later file; an unknown name leaves it null.
		 */
		ClassDef m_Parent;
		String m_ParentName;
		/**
		 * Property indexes of this class; after LoadClasses they also hold every ancestor's, which
		 * SetProp relies on to accept inherited properties.
		 */
		Set<Integer> m_Props = new LinkedHashSet<Integer>();
		/**
		 * Record indexes, inherited the same way; NewObject creates an empty table for each.
		 */
		Set<Integer> m_Recs = new LinkedHashSet<Integer>();

		/**
		 * True for the class itself and for any ancestor, so a class whose parent is Box also
		 * counts as Box.
		 */
		boolean Is(ClassDef other)
		{
			for (ClassDef c = this; c != null; c = c.m_Parent)
				if (c == other)
					return true;
			return false;
		}
	}

	/** 配置: 类和属性初值 */
	static class Config
	{
		/**
		 * Null when the section has no class key or names an unknown class; Create then returns
		 * the invalid object.
		 */
		ClassDef m_Class;
		/**
		 * Values are already converted to each property's declared type, and Create copies them
		 * into the new object.
		 */
		Map<Integer, Object> m_Values = new HashMap<Integer, Object>();
	}

	/** 对象; 容器是带格子的对象 */
	static class GameObj
	{
		/**
		 * Built from m_Serial, so ids are never reused while this kernel lives.
		 */
		FIXEDNESSID m_Id;
		ClassDef m_Class;
		String m_Config = "";
		/**
		 * Slot items point at their box and boxes point at their owner; GetGameWorldParent follows
		 * this chain.
		 */
		GameObj m_Parent;
		/**
		 * Slot in m_Parent, or -1; boxes keep -1, so Detach never unhooks a box from its owner.
		 */
		int m_Pos = -1;
		/**
		 * Keys are absent until set or copied from a config, and reading an absent key gives 0 or
		 * an empty string.
		 */
		Map<Integer, Object> m_Props = new HashMap<Integer, Object>();
		Map<Integer, List<Object[]>> m_Recs = new HashMap<Integer, List<Object[]>>();
		/**
		 * Null for objects that are not boxes; GetBoxCapacity reports 0 for those.
		 */
		GameObj[] m_Slots;
		/**
		 * Box name to box in creation order, which is the order FindBoxIndex reports.
		 */
		Map<String, GameObj> m_Boxes = new LinkedHashMap<String, GameObj>();
		/**
		 * View id to box; the entry may point at a destroyed box, which GetViewBox treats as
		 * invalid.
		 */
		Map<Integer, GameObj> m_Views = new HashMap<Integer, GameObj>();
		/**
		 * Set by Login and cleared by Logout; output and commands sent to an offline player are
		 * dropped.
		 */
		boolean m_Online;
	}

	/** 处理函数 */
	static class Handler
	{
		/**
		 * Class name to filter on; an empty string lets the handler run for any object.
		 */
		String m_Class;
		int m_Order;
		/**
		 * Registration counter that breaks ties between equal orders.
		 */
		int m_Seq;
		Method m_Method;
	}

	/** 心跳 */
	static class Heart
	{
		GameObj m_Obj;
		int m_HeartId;
		int m_Interval;
		/**
		 * Number of fires before the heart is removed.
		 */
		int m_Count;
		/**
		 * Fires so far, passed to the handler as its count argument.
		 */
		int m_Fired;
		/**
		 * GameClock milliseconds of the next fire, so moving the clock forward makes hearts due at
		 * once.
		 */
		long m_Due;
	}

	// 类、属性、表格按名称全局编号
	static final Map<String, ClassDef> s_Classes = new LinkedHashMap<String, ClassDef>();
	/**
	 * The index in this list is ClassDef.m_Index; these tables are static, so every kernel
	 * instance shares one numbering.
	 */
	static final List<ClassDef> s_ClassList = new ArrayList<ClassDef>();
	static final Map<String, Integer> s_PropIndex = new HashMap<String, Integer>();
	/**
	 * Declared type of each property, indexed by property index; Convert uses it on every write.
	 */
	static final List<Integer> s_PropTypes = new ArrayList<Integer>();
	static final Map<String, Integer> s_RecIndex = new HashMap<String, Integer>();
	/**
	 * Column types of each record, which AddRow uses to convert cells.
	 */
	static final List<int[]> s_RecCols = new ArrayList<int[]>();
	/**
	 * Maximum rows of each record, taken from the number before the colon in its declaration.
	 */
	static final List<Integer> s_RecMax = new ArrayList<Integer>();

	private final String m_WorkPath;
	private final PrintStream m_Out;
	private final Map<String, Config> m_Configs = new HashMap<String, Config>();
	private final Map<FIXEDNESSID, GameObj> m_Objects = new HashMap<FIXEDNESSID, GameObj>();
	/**
	 * Name to player object, kept after logout so a later Login resumes the same data; insertion
	 * order is the order Online lists.
	 */
	private final Map<String, GameObj> m_Players = new LinkedHashMap<String, GameObj>();
	private final Map<String, IModule> m_Modules = new LinkedHashMap<String, IModule>();
	private final Map<String, List<Handler>> m_CallBacks = new HashMap<String, List<Handler>>();
	private final Map<Integer, List<Handler>> m_Customs = new HashMap<Integer, List<Handler>>();
	private final Map<Integer, List<Handler>> m_Commands = new HashMap<Integer, List<Handler>>();
	private final Map<Integer, List<Handler>> m_MsgBoxes = new HashMap<Integer, List<Handler>>();
	/**
	 * Heart id to its static handler; AddClientHeartBeatCount ignores ids that are not declared
	 * here.
	 */
	private final Map<Integer, Method> m_HeartDecl = new HashMap<Integer, Method>();
	/**
	 * Read by the game thread and written from any thread, so every access holds its lock.
	 */
	private final List<Heart> m_Hearts = new ArrayList<Heart>();
	private final Map<Integer, Set<GameObj>> m_Channels = new HashMap<Integer, Set<GameObj>>();
	/**
	 * One engine per script file, added after the file first loads without error.
	 */
	private final Map<String, ScriptEngine> m_Scripts = new HashMap<String, ScriptEngine>();
	private IDomainAccess m_Domain;
	/**
	 * Last serial handed out; the first object, GameWorld, gets 1.
	 */
	private int m_Serial = 0;
	/**
	 * Handler registration counter shared by every handler kind.
	 */
	private int m_Seq = 0;
	private final GameObj m_GameWorld;

	// 游戏线程
	private final LinkedBlockingQueue<Runnable> m_Queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Posted tasks not yet finished; a task's count drops only after the heart run that follows
	 * it.
	 */
	private final AtomicInteger m_Pending = new AtomicInteger();
	private volatile boolean m_Running = true;
	private final Thread m_Thread;

	public GameKernel(String workPath, PrintStream out)
	{
		m_WorkPath = workPath;
		m_Out = out;
		// Classes must load before configs, which resolve class names and property indexes; the
		// thread starts last, once every field is set.
		LoadClasses();
		LoadConfigs();
		// If no class is named GameWorld, the object gets a null class and every property write to
		// it is rejected.
		m_GameWorld = NewObject(s_Classes.get("GameWorld"), "");
		m_Thread = new Thread(this::Loop, "game");
		m_Thread.setDaemon(true);
		m_Thread.start();
	}

	// ---------- 数据 ----------

	private List<Ini> LoadFolder(String folder)
	{
		List<Ini> list = new ArrayList<Ini>();
		// A missing folder makes listFiles return null, which gives an empty list.
		File[] files = new File(m_WorkPath + "/Resource/" + folder).listFiles((d, n) -> n.endsWith(".ini"));
		if (files == null)
			return list;
		// Sorted by path, so later files add to or override sections of earlier ones in a fixed
		// order.
		Arrays.sort(files);
		for (File f : files)
		{
			Ini ini = new Ini(f.getPath());
			ini.LoadIniFile();
			list.add(ini);
		}
		return list;
	}

	private void LoadClasses()
	{
		// The static tables are cleared and rebuilt, so a new kernel renumbers classes, properties
		// and records for every instance.
		s_Classes.clear();
		s_ClassList.clear();
		s_PropIndex.clear();
		s_PropTypes.clear();
		s_RecIndex.clear();
		s_RecCols.clear();
		s_RecMax.clear();
		for (Ini ini : LoadFolder("class"))
		{
			for (int s = 0; s < ini.GetSectionCount(); s++)
			{
				// A section seen again in a later file reuses its class and adds its keys to it.
				ClassDef cls = s_Classes.get(ini.GetSectionName(s));
				if (cls == null)
				{
					cls = new ClassDef();
					cls.m_Name = ini.GetSectionName(s);
					cls.m_Index = s_ClassList.size();
					s_Classes.put(cls.m_Name, cls);
					s_ClassList.add(cls);
				}
				for (int k = 0; k < ini.GetKeyCount(s); k++)
				{
					String key = ini.GetIndexKeyName(s, k, "");
					String value = ini.GetKeyValue(s, k, "");
					// Keys are parent, prop.NAME with a type name, or rec.NAME as max:types;
					// rec.Friends = 50:int,string allows 50 rows with an int and a string column.
					// Unknown type names fall back to int.
					if (key.equals("parent"))
						cls.m_ParentName = value;
					else if (key.startsWith("prop."))
					{
						String name = key.substring(5);
						// The first declaration of a name fixes its index and type; the same name
						// in another class shares that index.
						if (!s_PropIndex.containsKey(name))
						{
							s_PropIndex.put(name, s_PropTypes.size());
							s_PropTypes.add(TYPES.getOrDefault(value, VarList.TYPE_INT));
						}
						cls.m_Props.add(s_PropIndex.get(name));
					}
					else if (key.startsWith("rec."))
					{
						String name = key.substring(4);
						if (!s_RecIndex.containsKey(name))
						{
							String[] parts = value.split(":");
							String[] cols = parts[1].split(",");
							int[] types = new int[cols.length];
							for (int c = 0; c < cols.length; c++)
								types[c] = TYPES.getOrDefault(cols[c].trim(), VarList.TYPE_INT);
							s_RecIndex.put(name, s_RecCols.size());
							s_RecCols.add(types);
							s_RecMax.add(Integer.parseInt(parts[0].trim()));
						}
						cls.m_Recs.add(s_RecIndex.get(name));
					}
				}
			}
		}
		for (ClassDef cls : s_ClassList)
			cls.m_Parent = cls.m_ParentName == null ? null : s_Classes.get(cls.m_ParentName);
		// Walks each full ancestor chain, so the result does not depend on whether a parent was
		// processed first.
		for (ClassDef cls : s_ClassList)
		{
			for (ClassDef p = cls.m_Parent; p != null; p = p.m_Parent)
			{
				cls.m_Props.addAll(p.m_Props);
				cls.m_Recs.addAll(p.m_Recs);
			}
		}
	}

	private void LoadConfigs()
	{
		for (Ini ini : LoadFolder("config"))
		{
			for (int s = 0; s < ini.GetSectionCount(); s++)
			{
				// Sections with the same name in several files merge, and a repeated key takes the
				// later file's value.
				Config cfg = m_Configs.computeIfAbsent(ini.GetSectionName(s), n -> new Config());
				for (int k = 0; k < ini.GetKeyCount(s); k++)
				{
					String key = ini.GetIndexKeyName(s, k, "");
					String value = ini.GetKeyValue(s, k, "");
					int prop = PropertyIndex(key);
					// The class key is tested first, so it is never stored as a property value.
					if (key.equals("class"))
						cfg.m_Class = s_Classes.get(value);
					else if (prop >= 0)
						cfg.m_Values.put(prop, Convert(s_PropTypes.get(prop), value));
					else
						Trace("config " + ini.GetSectionName(s) + ": unknown property " + key);
				}
			}
		}
	}

	/** 把值转成类型 type 的值(列、属性; domain 也用) */
	public static Object Convert(int type, Object value)
	{
		// Numbers from strings go through double, so the int of "3.7" is 3 and an unparseable
		// string gives 0; doubles beyond int range saturate in the cast. For object type, any
		// value that is not an id becomes the invalid id.
		if (type == VarList.TYPE_STRING)
			return value == null ? "" : value.toString();
		if (type == VarList.TYPE_OBJECT)
			return value instanceof FIXEDNESSID ? value : FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		double d = 0;
		if (value instanceof Number)
			d = ((Number) value).doubleValue();
		else if (value != null)
		{
			try
			{
				d = Double.parseDouble(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
				d = 0;
			}
		}
		return type == VarList.TYPE_FLOAT ? (Object) Float.valueOf((float) d) : (Object) Integer.valueOf((int) d);
	}

	/** 按列类型转换一行, 插到 row 处(越界时追加); 已满时不加(表格; domain 也用) */
	public static boolean AddRow(List<Object[]> rows, int maxRows, int[] types, int row, VarList values)
	{
		// A full table rejects the row before any conversion.
		if (rows.size() >= maxRows)
			return false;
		Object[] line = new Object[types.length];
		// With null values each cell gets its type's default: 0, 0.0, an empty string or the
		// invalid id.
		for (int c = 0; c < types.length; c++)
			line[c] = Convert(types[c], values == null ? null : values.GetValue(c));
		// Row -1 or a row past the end appends; with 3 rows, row 1 inserts before the old second
		// row and row 7 appends.
		rows.add(row < 0 || row > rows.size() ? rows.size() : row, line);
		return true;
	}

	/** 属性名 → 索引, 未知为 -1 */
	public static int PropertyIndex(String name)
	{
		return s_PropIndex.getOrDefault(name, -1);
	}

	/** 表格名 → 索引, 未知为 -1 */
	public static int RecordIndex(String name)
	{
		return s_RecIndex.getOrDefault(name, -1);
	}

	/** 类名 → 索引, 未知为 -1; 也按忽略大小写找(ClassIndex.CLASS_PACKBOX 找到 PackBox) */
	public static int ClassIndex(String name)
	{
		// Linear scan in load order, so the first class whose name matches, ignoring case, wins.
		for (ClassDef cls : s_ClassList)
		{
			if (cls.m_Name.equalsIgnoreCase(name))
				return cls.m_Index;
		}
		return -1;
	}

	// ---------- 线程 ----------

	private void Loop()
	{
		while (m_Running)
		{
			Runnable task = null;
			try
			{
				// The 20 ms timeout lets hearts run even when no task arrives.
				task = m_Queue.poll(20, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (task != null)
			{
				try
				{
					task.run();
				}
				catch (Throwable e)
				{
					// A failing task is traced, and the loop goes on to the next.
					TraceError(e);
				}
			}
			RunHearts();
			// Decremented after RunHearts, so IsIdle cannot report idle between a task and the
			// heart run that follows it.
			if (task != null)
				m_Pending.decrementAndGet();
		}
	}

	/** 把任务交给游戏线程(任何线程都可调用) */
	public void Post(Runnable task)
	{
		// Counted before it is queued, so the game thread never decrements a task that has not
		// been counted yet.
		m_Pending.incrementAndGet();
		m_Queue.add(task);
	}

	/** 在游戏线程上运行并等它结束, 异常抛给调用者 */
	public <T> T Call(Callable<T> task)
	{
		// On the game thread the task runs directly, because posting it and waiting would block
		// forever.
		if (Thread.currentThread() == m_Thread)
			return CallHere(task);
		// Slot 0 holds the result and slot 1 the thrown value; the latch makes both visible to the
		// waiting thread.
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		Post(() ->
		{
			try
			{
				result[0] = task.call();
			}
			catch (Throwable e)
			{
				result[1] = e;
			}
			done.countDown();
		});
		try
		{
			done.await();
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		if (result[1] != null)
			throw result[1] instanceof RuntimeException ? (RuntimeException) result[1] : new RuntimeException((Throwable) result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private static <T> T CallHere(Callable<T> task)
	{
		try
		{
			return task.call();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** 游戏线程的队列为空, 所有 domain 空闲, 没有到期的心跳; 队列查两次: domain 结束前可能交来任务 */
	public boolean IsIdle()
	{
		// Hearts due later do not count, so idle can be reported while hearts are still scheduled.
		return m_Pending.get() == 0 && (m_Domain == null || m_Domain.IsIdle()) && m_Pending.get() == 0 && !HeartDue();
	}

	public void Stop()
	{
		// The interrupt wakes the poll, which makes Loop return.
		m_Running = false;
		m_Thread.interrupt();
	}

	// ---------- 模块与处理函数 ----------

	/** 登记一个包的全部模块; 重名的保留先登记的 */
	public void RegisterModules(IModuleCreator creator)
	{
		// Each entry is a name and module pair; a name already taken keeps its first module.
		for (Object[] entry : creator.GetModules())
			m_Modules.putIfAbsent((String) entry[0], (IModule) entry[1]);
	}

	public List<IModule> GetModules()
	{
		// A module registered under two names appears once, at its first position.
		return new ArrayList<IModule>(new LinkedHashSet<IModule>(m_Modules.values()));
	}

	@Override
	public IModule FindModule(String name)
	{
		return m_Modules.get(name);
	}

	@Override
	public String GetWorkPath()
	{
		return m_WorkPath;
	}

	@Override
	public void Trace(String info)
	{
		// Goes to standard error rather than m_Out, so traces stay out of the client output lines.
		System.err.println(info);
	}

	private void TraceError(Throwable e)
	{
		// Reflection wraps handler exceptions, so the cause is what gets traced.
		if (e instanceof InvocationTargetException)
			e = e.getCause();
		Trace("error: " + e);
		for (StackTraceElement el : e.getStackTrace())
			Trace("    at " + el);
	}

	private static Method Find(Class<?> cls, String name, Class<?>... types)
	{
		try
		{
			// Only public methods with exactly these parameter types are found; a miss fails at
			// registration, not when the event fires.
			return cls.getMethod(name, types);
		}
		catch (NoSuchMethodException e)
		{
			throw new IllegalArgumentException("handler not found: " + cls.getName() + "." + name);
		}
	}

	private Handler NewHandler(String className, int order, Class<?> cls, String method, Class<?>... types)
	{
		Handler h = new Handler();
		h.m_Class = className;
		h.m_Order = order;
		h.m_Seq = m_Seq++;
		h.m_Method = Find(cls, method, types);
		return h;
	}

	private Handler NewHandler(String className, int order, Class<?> cls, String method)
	{
		// The usual handler signature: self, sender and arguments.
		return NewHandler(className, order, cls, method, FIXEDNESSID.class, FIXEDNESSID.class, VarList.class);
	}

	private static void AddSorted(List<Handler> list, Handler h)
	{
		list.add(h);
		// Lower order runs first and equal orders run in registration order; PackSystem's
		// OnLoadAfter handler uses order 1 to run ahead of handlers with higher orders.
		list.sort(Comparator.comparingInt((Handler x) -> x.m_Order).thenComparingInt(x -> x.m_Seq));
	}

	@Override
	public void AddCallBack(String className, String event, int order, Class<?> cls, String method)
	{
		// Listed by event name only; the class filter is applied in Dispatch.
		AddSorted(m_CallBacks.computeIfAbsent(event, k -> new ArrayList<Handler>()), NewHandler(className, order, cls, method));
	}

	@Override
	public void AddCustom(int customId, int order, Class<?> cls, String method)
	{
		AddSorted(m_Customs.computeIfAbsent(customId, k -> new ArrayList<Handler>()), NewHandler("", order, cls, method));
	}

	@Override
	public void AddCommand(String className, int cmd, int order, Class<?> cls, String method)
	{
		AddSorted(m_Commands.computeIfAbsent(cmd, k -> new ArrayList<Handler>()), NewHandler(className, order, cls, method));
	}

	@Override
	public void AddMsgBoxCallBack(int msgType, Class<?> cls, String method)
	{
		// Message box handlers take the player, the message type, the result and an argument list,
		// always with order 0.
		AddSorted(m_MsgBoxes.computeIfAbsent(msgType, k -> new ArrayList<Handler>()),
			NewHandler("", 0, cls, method, FIXEDNESSID.class, Integer.class, Integer.class, VarList.class));
	}

	@Override
	public void DeclareHeart(int heartId, Class<?> cls, String method)
	{
		// Heart handlers take the object, the current milliseconds and the fire count; redeclaring
		// an id replaces its method.
		m_HeartDecl.put(heartId, Find(cls, method, FIXEDNESSID.class, Long.class, Integer.class));
	}

	/** 调用处理函数; 每个处理函数得到自己的参数副本, 返回值不用 */
	private void Invoke(Method m, Object... args)
	{
		try
		{
			// Invoked with a null target, so only static methods work; any throw, including one
			// from a non-static method, is traced and the next handler still runs.
			m.invoke(null, args);
		}
		catch (Throwable e)
		{
			TraceError(e);
		}
	}

	private void Dispatch(List<Handler> list, ClassDef cls, FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		if (list == null)
			return;
		// Null args become an empty list, and each handler gets its own copy, so no handler can
		// change what the next one sees.
		VarList base = args == null ? new VarList() : args;
		// Iterates a copy, so handlers may register new handlers while the event runs; these run
		// from the next dispatch on.
		for (Handler h : new ArrayList<Handler>(list))
		{
			// A handler whose class name is unknown never runs, since Is(null) is false; with a
			// null cls only class-free handlers pass.
			if (h.m_Class.isEmpty() || (cls != null && cls.Is(s_Classes.get(h.m_Class))))
				Invoke(h.m_Method, self, sender, base.Copy());
		}
	}

	/** 触发类 className(及其父类)上登记的事件处理函数; 不在游戏线程时交给游戏线程 */
	public void FireEvent(String className, String event, FIXEDNESSID self, FIXEDNESSID sender, VarList args)
	{
		if (Thread.currentThread() != m_Thread)
		{
			// Args are copied at posting, so changes the caller makes afterwards do not reach the
			// handlers.
			VarList copy = args == null ? null : args.Copy();
			Post(() -> FireEvent(className, event, self, sender, copy));
			return;
		}
		// Handlers registered on an ancestor class also run, because ClassDef.Is walks up the
		// chain.
		Dispatch(m_CallBacks.get(event), s_Classes.get(className), self, sender, args);
	}

	/** GameWorld 事件的 self */
	public FIXEDNESSID GetGameWorld()
	{
		return m_GameWorld.m_Id;
	}

	/** 客户端自定义消息 */
	public void RunCustom(FIXEDNESSID player, int id, VarList args)
	{
		// The player is both self and sender; custom handlers carry no class, so the null class
		// filter passes each of them.
		Dispatch(m_Customs.get(id), null, player, player, args);
	}

	/** 玩家回答消息框 */
	public void RunMsgBox(FIXEDNESSID player, int msgType, int result)
	{
		List<Handler> list = m_MsgBoxes.get(msgType);
		// Runs on the calling thread, unlike FireEvent and RunCommand.
		for (Handler h : list == null ? new ArrayList<Handler>() : new ArrayList<Handler>(list))
			Invoke(h.m_Method, player, msgType, result, new VarList());
	}

	/** 在线玩家的 AddCommand 处理函数; 不在线则丢弃; 不在游戏线程时交给游戏线程 */
	public void RunCommand(String playerName, int cmd, VarList args)
	{
		if (Thread.currentThread() != m_Thread)
		{
			VarList copy = args == null ? null : args.Copy();
			Post(() -> RunCommand(playerName, cmd, copy));
			return;
		}
		// An offline or unknown name gives the invalid id, which Command drops.
		Command(FindPlayer(playerName), cmd, args);
	}

	@Override
	public void Command(FIXEDNESSID target, int cmd, VarList args)
	{
		GameObj obj = Get(target);
		// Objects that are not players always take commands; players take them only while online.
		if (obj != null && (obj.m_Online || !m_Players.containsValue(obj)))
			Dispatch(m_Commands.get(cmd), obj.m_Class, target, target, args);
	}

	@Override
	public void CommandByName(String name, int cmd, VarList args)
	{
		RunCommand(name, cmd, args);
	}

	// ---------- 心跳 ----------

	@Override
	public void AddClientHeartBeatCount(FIXEDNESSID objId, int heartId, int intervalMs, int count)
	{
		GameObj obj = Get(objId);
		// An unknown object or an undeclared heart id is ignored without a trace.
		if (obj == null || !m_HeartDecl.containsKey(heartId))
			return;
		synchronized (m_Hearts)
		{
			// Adding the same object and heart again restarts it with a fresh count.
			m_Hearts.removeIf(h -> h.m_Obj == obj && h.m_HeartId == heartId);
			Heart h = new Heart();
			h.m_Obj = obj;
			h.m_HeartId = heartId;
			h.m_Interval = intervalMs;
			h.m_Count = count;
			// The first fire comes one interval after the call.
			h.m_Due = GameClock.NowMillis() + intervalMs;
			m_Hearts.add(h);
		}
	}

	private boolean HeartDue()
	{
		long now = GameClock.NowMillis();
		synchronized (m_Hearts)
		{
			for (Heart h : m_Hearts)
				if (h.m_Due <= now)
					return true;
		}
		return false;
	}

	/** 触发到期的心跳; 第 n 次触发时 count 为 n, 触发 count 次后删除 */
	private void RunHearts()
	{
		// Each pass fires the earliest due heart, so after GameClock.Advance a heart catches up in
		// due order; with interval 1000, count 3 and the clock moved 5 s ahead, it fires with
		// counts 1, 2 and 3 in this call and is then removed.
		while (true)
		{
			long now = GameClock.NowMillis();
			Heart due = null;
			synchronized (m_Hearts)
			{
				for (Heart h : m_Hearts)
					if (h.m_Due <= now && (due == null || h.m_Due < due.m_Due))
						due = h;
				if (due == null)
					return;
				due.m_Fired++;
				// Advanced by at least 1 ms, so a 0 interval cannot keep one call firing forever.
				due.m_Due += Math.max(1, due.m_Interval);
				// A count of 0 or less is reached on the first fire; a heart whose object is gone
				// is dropped without firing.
				if (due.m_Fired >= due.m_Count || !m_Objects.containsKey(due.m_Obj.m_Id))
					m_Hearts.remove(due);
			}
			// The handler runs outside the lock, so it may add or replace hearts.
			if (m_Objects.containsKey(due.m_Obj.m_Id))
				Invoke(m_HeartDecl.get(due.m_HeartId), due.m_Obj.m_Id, Long.valueOf(now), Integer.valueOf(due.m_Fired));
		}
	}

	// ---------- 对象 ----------

	private GameObj Get(FIXEDNESSID id)
	{
		return id == null ? null : m_Objects.get(id);
	}

	private GameObj NewObject(ClassDef cls, String config)
	{
		GameObj obj = new GameObj();
		m_Serial++;
		obj.m_Id = new FIXEDNESSID(1, m_Serial, m_Serial);
		obj.m_Class = cls;
		obj.m_Config = config;
		if (cls != null)
		{
			for (int rec : cls.m_Recs)
				obj.m_Recs.put(rec, new ArrayList<Object[]>());
		}
		m_Objects.put(obj.m_Id, obj);
		return obj;
	}

	/** 按类名创建对象(无配置), 未知类给出无效对象 */
	public FIXEDNESSID CreateObject(String className)
	{
		ClassDef cls = s_Classes.get(className);
		return cls == null ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : NewObject(cls, "").m_Id;
	}

	@Override
	public FIXEDNESSID Create(String config)
	{
		Config cfg = m_Configs.get(config);
		if (cfg == null || cfg.m_Class == null)
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		GameObj obj = NewObject(cfg.m_Class, config);
		obj.m_Props.putAll(cfg.m_Values);
		// Off the game thread this only posts OnCreate, so the new id is returned before its
		// handlers run.
		FireEvent(cfg.m_Class.m_Name, "OnCreate", obj.m_Id, obj.m_Id, null);
		return obj.m_Id;
	}

	@Override
	public boolean Exists(FIXEDNESSID obj)
	{
		return Get(obj) != null;
	}

	@Override
	public boolean DestroySelf(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		// The GameWorld object cannot be destroyed.
		if (obj == null || obj == m_GameWorld)
			return false;
		// Detaching first frees the slot in the parent box; Destroy then drops the object, its
		// slot items and its boxes, and removes it from every channel.
		Detach(obj);
		Destroy(obj);
		return true;
	}

	private void Destroy(GameObj obj)
	{
		// Hearts are not touched here; RunHearts drops those of missing objects.
		m_Objects.remove(obj.m_Id);
		if (obj.m_Slots != null)
			for (GameObj child : obj.m_Slots)
				if (child != null)
					Destroy(child);
		for (GameObj box : obj.m_Boxes.values())
			Destroy(box);
		for (Set<GameObj> members : m_Channels.values())
			members.remove(obj);
	}

	private static void Detach(GameObj obj)
	{
		// Only slotted objects detach, so boxes keep their link to their owner.
		if (obj.m_Pos >= 0)
		{
			obj.m_Parent.m_Slots[obj.m_Pos] = null;
			obj.m_Parent = null;
			obj.m_Pos = -1;
		}
	}

	@Override
	public String GetConfig(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		return obj == null ? "" : obj.m_Config;
	}

	@Override
	public int GetClassIndex(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		return obj == null || obj.m_Class == null ? -1 : obj.m_Class.m_Index;
	}

	/** 对象的类名, 无效对象为 "" */
	public String GetClassName(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		return obj == null || obj.m_Class == null ? "" : obj.m_Class.m_Name;
	}

	@Override
	public boolean IsClass(FIXEDNESSID id, int classIndex)
	{
		GameObj obj = Get(id);
		// True for the class and its subclasses; an out-of-range index gives false.
		return obj != null && obj.m_Class != null && classIndex >= 0 && classIndex < s_ClassList.size() && obj.m_Class.Is(s_ClassList.get(classIndex));
	}

	@Override
	public int QueryConfigInt(String config, int prop)
	{
		Object v = ConfigValue(config, prop);
		// Config values are stored converted, so a string property reads 0 here, and a number
		// property reads an empty string in QueryConfigString.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public String QueryConfigString(String config, int prop)
	{
		Object v = ConfigValue(config, prop);
		return v instanceof String ? (String) v : "";
	}

	private Object ConfigValue(String config, int prop)
	{
		Config cfg = config == null ? null : m_Configs.get(config);
		return cfg == null ? null : cfg.m_Values.get(prop);
	}

	@Override
	public int GetConfigClassIndex(String config)
	{
		Config cfg = config == null ? null : m_Configs.get(config);
		return cfg == null || cfg.m_Class == null ? -1 : cfg.m_Class.m_Index;
	}

	@Override
	public FIXEDNESSID Parent(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		return obj == null || obj.m_Parent == null ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : obj.m_Parent.m_Id;
	}

	/** 最上层的拥有者(玩家等); 未放置的对象是它自己 */
	@Override
	public FIXEDNESSID GetGameWorldParent(FIXEDNESSID id)
	{
		GameObj obj = Get(id);
		if (obj == null)
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		// Climbs slot and box links, so an item in a player's pack box gives the player.
		while (obj.m_Parent != null)
			obj = obj.m_Parent;
		return obj.m_Id;
	}

	// ---------- 属性 ----------

	private Object Prop(FIXEDNESSID id, int prop)
	{
		GameObj obj = Get(id);
		return obj == null ? null : obj.m_Props.get(prop);
	}

	private void SetProp(FIXEDNESSID id, int prop, Object value)
	{
		GameObj obj = Get(id);
		if (obj == null || obj.m_Class == null)
			return;
		// The property must be declared on the class or an ancestor; any other is traced and
		// dropped.
		if (!obj.m_Class.m_Props.contains(prop))
		{
			Trace("no property " + prop + " on class " + obj.m_Class.m_Name);
			return;
		}
		// Stored in the declared type, so SetInt on a float property stores a Float.
		obj.m_Props.put(prop, Convert(s_PropTypes.get(prop), value));
	}

	@Override
	public int QueryInt(FIXEDNESSID obj, int prop)
	{
		Object v = Prop(obj, prop);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public void SetInt(FIXEDNESSID obj, int prop, int value)
	{
		SetProp(obj, prop, value);
	}

	@Override
	public void IncInt(FIXEDNESSID obj, int prop, int delta)
	{
		// An absent property reads 0, so IncInt by 5 sets 5; the sum uses int arithmetic and wraps
		// on overflow.
		SetProp(obj, prop, QueryInt(obj, prop) + delta);
	}

	@Override
	public String QueryString(FIXEDNESSID obj, int prop)
	{
		Object v = Prop(obj, prop);
		return v instanceof String ? (String) v : "";
	}

	/** 设字符串属性 */
	public void SetString(FIXEDNESSID obj, int prop, String value)
	{
		SetProp(obj, prop, value);
	}

	@Override
	public float QueryFloat(FIXEDNESSID obj, int prop)
	{
		Object v = Prop(obj, prop);
		return v instanceof Number ? ((Number) v).floatValue() : 0f;
	}

	@Override
	public void SetFloat(FIXEDNESSID obj, int prop, float value)
	{
		SetProp(obj, prop, value);
	}

	// ---------- 表格 ----------

	private List<Object[]> Rec(FIXEDNESSID id, int rec)
	{
		GameObj obj = Get(id);
		return obj == null ? null : obj.m_Recs.get(rec);
	}

	private Object Cell(FIXEDNESSID id, int rec, int row, int col)
	{
		List<Object[]> rows = Rec(id, rec);
		if (rows == null || row < 0 || row >= rows.size() || col < 0 || col >= rows.get(row).length)
			return null;
		return rows.get(row)[col];
	}

	@Override
	public int GetRecordRows(FIXEDNESSID obj, int rec)
	{
		List<Object[]> rows = Rec(obj, rec);
		// -1 means the object has no such record, 0 an empty table.
		return rows == null ? -1 : rows.size();
	}

	@Override
	public int QueryRecordInt(FIXEDNESSID obj, int rec, int row, int col)
	{
		Object v = Cell(obj, rec, row, col);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	@Override
	public String QueryRecordString(FIXEDNESSID obj, int rec, int row, int col)
	{
		Object v = Cell(obj, rec, row, col);
		return v instanceof String ? (String) v : "";
	}

	@Override
	public FIXEDNESSID QueryRecordObject(FIXEDNESSID obj, int rec, int row, int col)
	{
		Object v = Cell(obj, rec, row, col);
		return v instanceof FIXEDNESSID ? (FIXEDNESSID) v : FIXEDNESSID_INIT.FIXEDNESSID_INIT();
	}

	@Override
	public boolean SetRecordInt(FIXEDNESSID obj, int rec, int row, int col, int value)
	{
		// Writes only over an existing Integer cell, so float, string and object columns and bad
		// positions give false.
		if (!(Cell(obj, rec, row, col) instanceof Integer))
			return false;
		Rec(obj, rec).get(row)[col] = value;
		return true;
	}

	/** 加一行: row 为 -1 或超出时追加, 否则插入在 row; 满了(最大行数)返回 false */
	@Override
	public boolean AddRecordRows(FIXEDNESSID obj, int rec, int row, VarList values)
	{
		List<Object[]> rows = Rec(obj, rec);
		// A non-null table proves rec is a valid index into s_RecMax and s_RecCols.
		return rows != null && AddRow(rows, s_RecMax.get(rec), s_RecCols.get(rec), row, values);
	}

	@Override
	public void DelRecordRows(FIXEDNESSID obj, int rec, int row)
	{
		List<Object[]> rows = Rec(obj, rec);
		if (rows != null && row >= 0 && row < rows.size())
			rows.remove(row);
	}

	@Override
	public void ClearRecord(FIXEDNESSID obj, int rec)
	{
		List<Object[]> rows = Rec(obj, rec);
		if (rows != null)
			rows.clear();
	}

	@Override
	public int FindRecordInt(FIXEDNESSID obj, int rec, int col, int value)
	{
		List<Object[]> rows = Rec(obj, rec);
		for (int r = 0; rows != null && r < rows.size(); r++)
		{
			// Compared as an Integer, so float columns never match.
			if (Integer.valueOf(value).equals(Cell(obj, rec, r, col)))
				return r;
		}
		return -1;
	}

	/** 第 0 列是键 */
	@Override
	public boolean FindRecordKey(FIXEDNESSID obj, int rec, int key)
	{
		return FindRecordInt(obj, rec, 0, key) >= 0;
	}

	// ---------- 容器和视窗 ----------

	@Override
	public int FindBoxIndex(FIXEDNESSID owner, String box)
	{
		GameObj obj = Get(owner);
		// Index of the box among the owner's boxes in creation order, -1 when absent.
		return obj == null ? -1 : new ArrayList<String>(obj.m_Boxes.keySet()).indexOf(box);
	}

	/** 拥有者的容器 box, 没有则为无效对象 */
	public FIXEDNESSID GetBox(FIXEDNESSID owner, String box)
	{
		GameObj obj = Get(owner);
		GameObj b = obj == null ? null : obj.m_Boxes.get(box);
		return b == null ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : b.m_Id;
	}

	/** 容器的类: 配置 boxConfig 的类, 否则同名的类, 否则 Box */
	@Override
	public void CreateBox(FIXEDNESSID owner, String box, String boxConfig, int capacity)
	{
		GameObj obj = Get(owner);
		// An existing box of the same name is kept unchanged, capacity included.
		if (obj == null || obj.m_Boxes.containsKey(box))
			return;
		Config cfg = m_Configs.get(boxConfig);
		// The config's class comes first, then a class named like the config, then Box.
		ClassDef cls = cfg != null && cfg.m_Class != null ? cfg.m_Class : s_Classes.getOrDefault(boxConfig, s_Classes.get("Box"));
		GameObj b = NewObject(cls, boxConfig);
		// A negative capacity gives a box with no slots.
		b.m_Slots = new GameObj[Math.max(0, capacity)];
		b.m_Parent = obj;
		obj.m_Boxes.put(box, b);
	}

	public int GetBoxCapacity(FIXEDNESSID box)
	{
		GameObj b = Get(box);
		return b == null || b.m_Slots == null ? 0 : b.m_Slots.length;
	}

	@Override
	public FIXEDNESSID GetBoxItem(FIXEDNESSID box, int pos)
	{
		GameObj b = Get(box);
		if (b == null || b.m_Slots == null || pos < 0 || pos >= b.m_Slots.length || b.m_Slots[pos] == null)
			return FIXEDNESSID_INIT.FIXEDNESSID_INIT();
		return b.m_Slots[pos].m_Id;
	}

	/** 把对象放进容器的空格子, 先从原来的格子取出 */
	public boolean PlaceInBox(FIXEDNESSID box, FIXEDNESSID item, int pos)
	{
		GameObj b = Get(box);
		GameObj obj = Get(item);
		// The slot must be empty, so placing an item onto its own current slot fails.
		if (b == null || obj == null || b == obj || b.m_Slots == null || pos < 0 || pos >= b.m_Slots.length || b.m_Slots[pos] != null)
			return false;
		// Frees the item's old slot, even in another box, before it takes the new one.
		Detach(obj);
		b.m_Slots[pos] = obj;
		obj.m_Parent = b;
		obj.m_Pos = pos;
		return true;
	}

	/** 在父容器中的格子, 没有为 -1 */
	public int GetPos(FIXEDNESSID item)
	{
		GameObj obj = Get(item);
		return obj == null ? -1 : obj.m_Pos;
	}

	@Override
	public void RemoveChild(FIXEDNESSID box, int pos)
	{
		// The item leaves its slot but stays alive with no parent.
		GameObj item = Get(GetBoxItem(box, pos));
		if (item != null)
			Detach(item);
	}

	@Override
	public boolean FindView(FIXEDNESSID player, int view)
	{
		GameObj obj = Get(player);
		return obj != null && obj.m_Views.containsKey(view);
	}

	@Override
	public void AddView(FIXEDNESSID player, FIXEDNESSID box, int view)
	{
		GameObj obj = Get(player);
		GameObj b = Get(box);
		// An existing view id is rebound to the new box.
		if (obj != null && b != null)
			obj.m_Views.put(view, b);
	}

	@Override
	public FIXEDNESSID GetViewBox(FIXEDNESSID player, int view)
	{
		GameObj obj = Get(player);
		GameObj b = obj == null ? null : obj.m_Views.get(view);
		return b == null || !m_Objects.containsKey(b.m_Id) ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : b.m_Id;
	}

	// ---------- 玩家 ----------

	/** 登录: 新名字从配置 Player 创建玩家(返回 true); 已有的玩家保留数据 */
	public boolean Login(String name)
	{
		GameObj obj = m_Players.get(name);
		boolean created = obj == null;
		if (created)
		{
			obj = Get(Create("Player"));
			m_Players.put(name, obj);
			// New players get their login name as the Name property, which GetAccount and the
			// output lines use.
			SetString(obj.m_Id, PropertyIndex("Name"), name);
		}
		// A returning player keeps all the data it had before logout.
		obj.m_Online = true;
		return created;
	}

	/** 下线: 离开所有频道 */
	public void Logout(String name)
	{
		GameObj obj = m_Players.get(name);
		if (obj == null)
			return;
		// The player stays in m_Players and in the object map, so its data and hearts remain.
		obj.m_Online = false;
		for (Set<GameObj> members : m_Channels.values())
			members.remove(obj);
	}

	/** 在线玩家, 否则无效对象 */
	public FIXEDNESSID FindPlayer(String name)
	{
		GameObj obj = name == null ? null : m_Players.get(name);
		return obj == null || !obj.m_Online ? FIXEDNESSID_INIT.FIXEDNESSID_INIT() : obj.m_Id;
	}

	@Override
	public FIXEDNESSID GetPlayer(String name)
	{
		return FindPlayer(name);
	}

	private List<GameObj> Online()
	{
		// Online players in first-login order.
		List<GameObj> list = new ArrayList<GameObj>();
		for (GameObj obj : m_Players.values())
			if (obj.m_Online)
				list.add(obj);
		return list;
	}

	@Override
	public int GetGameWorldNow()
	{
		return GameClock.Now();
	}

	@Override
	public String GetAccount(FIXEDNESSID player)
	{
		return QueryString(player, PropertyIndex("Name"));
	}

	@Override
	public String GetIP(FIXEDNESSID player)
	{
		return "";
	}

	@Override
	public String GetUID(FIXEDNESSID player)
	{
		// The id's string form, or an empty string for a missing object.
		return Exists(player) ? player.toString() : "";
	}

	/** 控制台登录的帐号都未验证成年: 防沉迷生效 */
	@Override
	public int GetAdult(FIXEDNESSID player)
	{
		return 0;
	}

	/** 帐号一方的在线时间未知(-1): 模块用自己的属性 */
	@Override
	public int GetAdultTime(FIXEDNESSID player)
	{
		return -1;
	}

	// ---------- 客户端输出 ----------

	/** 打印一行客户端输出 */
	public void Print(String line)
	{
		// Locked so lines printed from several threads never interleave.
		synchronized (m_Out)
		{
			m_Out.println(line);
			m_Out.flush();
		}
	}

	/** " ARGS", or "" without args */
	private static String Text(VarList args)
	{
		return args == null || args.Size() == 0 ? "" : " " + args.varToString();
	}

	private String OnlineName(FIXEDNESSID player)
	{
		GameObj obj = Get(player);
		// Null for offline or missing players, which turns every per-player output into a no-op
		// for them.
		return obj != null && obj.m_Online ? QueryString(player, PropertyIndex("Name")) : null;
	}

	@Override
	public void Custom(FIXEDNESSID player, int id, VarList args)
	{
		String name = OnlineName(player);
		if (name != null)
			Print(name + " custom " + id + Text(args));
	}

	@Override
	public boolean CustomByName(String name, int id, VarList args)
	{
		FIXEDNESSID player = FindPlayer(name);
		Custom(player, id, args);
		// False when the name is not online, so the caller learns that nothing was sent.
		return Exists(player);
	}

	/** 发给与 self 同一场景(LogicSceneID)的在线玩家 */
	@Override
	public void CustomByKen(FIXEDNESSID self, int id, VarList args)
	{
		int prop = PropertyIndex("LogicSceneID");
		if (!Exists(self))
			return;
		// Includes self when online; players without LogicSceneID read 0 and match each other.
		for (GameObj obj : Online())
			if (QueryInt(obj.m_Id, prop) == QueryInt(self, prop))
				Custom(obj.m_Id, id, args);
	}

	@Override
	public void CustomByWorld(int id, VarList args)
	{
		for (GameObj obj : Online())
			Custom(obj.m_Id, id, args);
	}

	@Override
	public void CustomByChannel(int channel, int id, VarList args)
	{
		// An unknown channel sends nothing.
		for (GameObj obj : new ArrayList<GameObj>(m_Channels.getOrDefault(channel, new LinkedHashSet<GameObj>())))
			Custom(obj.m_Id, id, args);
	}

	@Override
	public void CreateChannel(int channel)
	{
		m_Channels.computeIfAbsent(channel, k -> new LinkedHashSet<GameObj>());
	}

	@Override
	public void AddChannelRole(int channel, FIXEDNESSID player)
	{
		GameObj obj = Get(player);
		if (obj != null && obj.m_Online)
			m_Channels.computeIfAbsent(channel, k -> new LinkedHashSet<GameObj>()).add(obj);
	}

	@Override
	public void RemoveChannelRole(int channel, FIXEDNESSID player)
	{
		Set<GameObj> members = m_Channels.get(channel);
		if (members != null)
			members.remove(Get(player));
	}

	@Override
	public void SysInfo(FIXEDNESSID player, int type, String textId, VarList args)
	{
		String name = OnlineName(player);
		if (name != null)
			Print(name + " sysinfo " + type + " " + textId + Text(args));
	}

	@Override
	public void SysInfoByWorld(int type, String textId, VarList args)
	{
		// One world line, printed even when no player is online.
		Print("world sysinfo " + type + " " + textId + Text(args));
	}

	@Override
	public void ShowMsgBox(FIXEDNESSID player, int msgType, int style, String textId, VarList args, Object extra)
	{
		String name = OnlineName(player);
		// Style and extra are not part of the printed line.
		if (name != null)
			Print(name + " msgbox " + msgType + " " + textId + Text(args));
	}

	// ---------- 脚本 ----------

	/** 运行 Resource/script/ 下脚本 script 中的函数 func(params[0], params[1], ...) */
	@Override
	public void JsRunFun(String script, String func, Object[] params)
	{
		try
		{
			ScriptEngine engine = m_Scripts.get(script);
			// The engine is cached only after the script evaluates, so a failed load is retried on
			// the next call.
			if (engine == null)
			{
				engine = new NashornScriptEngineFactory().getScriptEngine();
				try (FileReader reader = new FileReader(m_WorkPath + "/Resource/script/" + script))
				{
					engine.eval(reader);
				}
				m_Scripts.put(script, engine);
			}
			((Invocable) engine).invokeFunction(func, params);
		}
		catch (Exception e)
		{
			// Errors from loading the script or running the function are traced, not thrown.
			Trace("script " + script + " " + func + ": " + e);
		}
	}

	// ---------- 公共数据(domain) ----------

	public void SetDomainAccess(IDomainAccess domain)
	{
		m_Domain = domain;
	}

	@Override
	public void SendToDomain(int domainId, int msgId, VarList args)
	{
		// Dropped while no domain access is set; the sender is tagged game.
		if (m_Domain != null)
			m_Domain.SendToDomain(domainId, msgId, "game", args);
	}

	@Override
	public int FindDomainField(int domainId, String field)
	{
		// Without a domain, find calls give -1, queries give 0 or an empty string, and row counts
		// give 0.
		return m_Domain == null ? -1 : m_Domain.FindDomainField(domainId, field);
	}

	@Override
	public int FindDomainRecordIndex(int domainId, int field, String name)
	{
		return m_Domain == null ? -1 : m_Domain.FindDomainRecordIndex(domainId, field, name);
	}

	@Override
	public int FindDomainPropertyIndex(int domainId, int field, String name)
	{
		return m_Domain == null ? -1 : m_Domain.FindDomainPropertyIndex(domainId, field, name);
	}

	@Override
	public int FindDomainRecordInt(int domainId, int field, int rec, int col, int value)
	{
		return m_Domain == null ? -1 : m_Domain.FindDomainRecordInt(domainId, field, rec, col, value);
	}

	@Override
	public int FindDomainRecordString(int domainId, int field, int rec, int col, String value)
	{
		return m_Domain == null ? -1 : m_Domain.FindDomainRecordString(domainId, field, rec, col, value);
	}

	@Override
	public int QueryDomainInt(int domainId, int field, int prop)
	{
		return m_Domain == null ? 0 : m_Domain.QueryDomainInt(domainId, field, prop);
	}

	@Override
	public int QueryDomainRecordInt(int domainId, int field, int rec, int row, int col)
	{
		return m_Domain == null ? 0 : m_Domain.QueryDomainRecordInt(domainId, field, rec, row, col);
	}

	@Override
	public String QueryDomainRecordString(int domainId, int field, int rec, int row, int col)
	{
		return m_Domain == null ? "" : m_Domain.QueryDomainRecordString(domainId, field, rec, row, col);
	}

	@Override
	public int GetDomainRecordRows(int domainId, int field, int rec)
	{
		return m_Domain == null ? 0 : m_Domain.GetDomainRecordRows(domainId, field, rec);
	}

	// ---------- 日志 ----------

	@Override
	public void SavePlayerLog(FIXEDNESSID player, int type, String find, String key1, String key2, String key3, String key4, String note)
	{
		// The log is keyed by the player's Name property.
		PlayerLog(GetAccount(player), type, find, key1, key2, key3, key4, note);
	}

	/** 玩家日志(游戏一方和 domain 一方): 按名字 */
	public void PlayerLog(String name, int type, String... keys)
	{
		// Written through Trace, so logs go to standard error.
		Trace("playerlog " + name + " " + type + " " + String.join(" ", keys));
	}

	@Override
	public void SaveItemLog(FIXEDNESSID item, int type, String key1, String key2, String key3)
	{
		// Keyed by the item's config name, which is empty for a missing item.
		Trace("itemlog " + GetConfig(item) + " " + type + " " + String.join(" ", key1, key2, key3));
	}
}
