/*
 * Runs a game server whose client is the console. Start registers the modules and creates the
 * domain servers, then runs every module's Initialize and then every ThreadInitialize, and only
 * after that announces each domain. main then passes each stdin line to Execute, which posts
 * Handle to the kernel and polls until IsIdle is true, so a command's output is complete before
 * the next line is read. Handle splits the line into words, turns numeric words into ints through
 * Args, and checks the player through Player before calling the kernel or firing events. Stop
 * destroys the modules, then stops the kernel and finally the domain access.
 */
package com.d2.serv.game.Kernel;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.SceneModule.SceneSystem;
import com.d2.serv.pubdata.CardHome.CardHomeServer;
import com.d2.serv.pubdata.Domain.DomainAccess;
import com.d2.serv.pubdata.Home.HomeServer;
import com.d2.serv.pubdata.MixInfo.MixInfoServer;
import com.d2.serv.pubdata.TollGate.TailBeast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏服务器的启动和控制台。
 * 控制台代替游戏客户端: 标准输入的每一行代表一条客户端消息(login、logout、custom、select、move、msgbox、
 * domain、domainrec、quit), 服务器发给客户端的内容打印到标准输出, 一行一条:
 * "NAME custom ID ARGS"、"NAME sysinfo TYPE KEY ARGS"、"NAME msgbox TYPE KEY ARGS"、"world sysinfo ..."。
 * 日志和 Trace 写到标准错误。
 */
public class GameServer
{
	/** 各模块包的 Main, 固定顺序: CommonModule 在最前(JsScriptSystem 填写索引表) */
	static IModuleCreator[] Creators()
	{
		return new IModuleCreator[] {
			new com.d2.serv.game.CommonModule.Main(),
			new com.d2.serv.game.ItemModule.Main(),
			new com.d2.serv.game.ChatModule.Main(),
			new com.d2.serv.game.EquipModule.Main(),
			new com.d2.serv.game.RoleModule.Main(),
			new com.d2.serv.game.ReachModule.Main(),
			new com.d2.serv.game.CardHomeModule.Main(),
			new com.d2.serv.game.TaskModule.Main(),
			new com.d2.serv.game.SceneModule.Main(),
			new com.d2.serv.game.FightModule.Main(),
			new com.d2.serv.game.DropModule.Main(),
			new com.d2.serv.game.TailBeastModule.Main(),
		};
	}

	/**
	 * Set in Start; null until then.
	 */
	private GameKernel m_Kernel;
	/**
	 * Set in StartDomains and stopped last in Stop.
	 */
	private DomainAccess m_DomainAccess;
	/** domain: 名称 → 编号 */
	private final Map<String, Integer> m_Domains = new LinkedHashMap<String, Integer>();

	public static void main(String[] args) throws Exception
	{
		// Without an argument the working path is the current directory.
		GameServer server = Start(args.length > 0 ? args[0] : ".", System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// The loop ends at end of input or at a line that trims to "quit", so a quit line is never
		// executed.
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine())
			server.Execute(line);
		server.Stop();
		// exit ends the JVM even if other threads are still running after Stop.
		System.exit(0);
	}

	/** 创建内核, 登记模块和 domain, 运行所有 Initialize, 再运行所有 ThreadInitialize, 然后宣布每个 domain */
	public static GameServer Start(String workPath, PrintStream out)
	{
		GameServer server = new GameServer();
		GameKernel kernel = server.m_Kernel = new GameKernel(workPath, out);
		for (IModuleCreator creator : Creators())
			kernel.RegisterModules(creator);
		// Domains are created and SetDomainAccess is done before the Initialize pass below runs.
		server.StartDomains(kernel);
		// All Initialize calls finish before any ThreadInitialize starts. A false return is only
		// traced, and startup goes on.
		kernel.Call(() ->
		{
			for (IModule module : kernel.GetModules())
				if (!module.Initialize(kernel))
					kernel.Trace(module.getClass().getSimpleName() + ".Initialize returned false");
			for (IModule module : kernel.GetModules())
				if (!module.ThreadInitialize(kernel))
					kernel.Trace(module.getClass().getSimpleName() + ".ThreadInitialize returned false");
			return null;
		});
		// LinkedHashMap keeps insertion order, so domains are announced as fight, mixinfo, home,
		// tollGate, cardHome.
		for (Map.Entry<String, Integer> domain : server.m_Domains.entrySet())
			server.AnnounceDomain(domain.getKey(), domain.getValue());
		server.WaitIdle();
		return server;
	}

	/** 公共数据(domain)层: 在这里创建 domain 服务器, 记下名称 → 编号, 并 SetDomainAccess */
	void StartDomains(GameKernel kernel)
	{
		DomainAccess access = m_DomainAccess = new DomainAccess(kernel);
		// fight 没有服务器: 只有编号, 战斗结果以它的名义报告
		m_Domains.put("fight", access.Add("fight", null));
		m_Domains.put("mixinfo", access.Add("mixinfo", new MixInfoServer()));
		m_Domains.put("home", access.Add("home", new HomeServer()));
		m_Domains.put("tollGate", access.Add("tollGate", new TailBeast()));
		m_Domains.put("cardHome", access.Add("cardHome", new CardHomeServer()));
		kernel.SetDomainAccess(access);
		// 等各 InitServer 建好公开数据, 再宣布
		WaitIdle();
	}

	/** 宣布一个 domain: GameWorld/OnDomainAdd [name, index] */
	private void AnnounceDomain(String name, int index)
	{
		// Event arguments are [name, index], for example ["home", its index].
		VarList args = new VarList();
		args.AddString(name);
		args.AddInt(index);
		// The game world is passed as both the target and the sender.
		m_Kernel.FireEvent("GameWorld", "OnDomainAdd", m_Kernel.GetGameWorld(), m_Kernel.GetGameWorld(), args);
	}

	public GameKernel GetKernel()
	{
		return m_Kernel;
	}

	/** 在游戏线程上运行一行控制台命令, 等到游戏线程和所有 domain 都空闲、没有到期的心跳 */
	public void Execute(String line)
	{
		// Handle runs through the kernel's Post, not on the console thread. The wait after it
		// keeps commands strictly one at a time.
		m_Kernel.Post(() -> Handle(line));
		WaitIdle();
	}

	private void WaitIdle()
	{
		// Polls every millisecond. An interrupt ends the wait early, and the caller continues even
		// if the kernel is not idle.
		while (!m_Kernel.IsIdle())
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public void Stop()
	{
		// Modules are destroyed before the kernel stops, and the kernel stops before the domain
		// access.
		m_Kernel.Call(() ->
		{
			for (IModule module : m_Kernel.GetModules())
				module.Destroy();
			return null;
		});
		m_Kernel.Stop();
		m_DomainAccess.Stop();
	}

	private void Error(String text)
	{
		// Errors go to the same output as client messages, on a line that starts with "error".
		m_Kernel.Print("error " + text);
	}

	/** 从第 from 个词起的参数: 整数为 int, 其他为字符串 */
	private static VarList Args(String[] words, int from)
	{
		// Example: "custom bob 12 x" from 0 gives [string custom, string bob, int 12, string x],
		// so indexes match word positions. A number too large for int, such as 99999999999, stays
		// a string.
		VarList args = new VarList();
		for (int i = from; i < words.length; i++)
		{
			try
			{
				args.AddInt(Integer.parseInt(words[i]));
			}
			catch (NumberFormatException e)
			{
				args.AddString(words[i]);
			}
		}
		return args;
	}

	/** 第 2 个词起有 ints 个整数时, 第 1 个词所说的在线玩家; 否则打印错误, 给出 null */
	private FIXEDNESSID Player(String[] w, VarList a, int ints)
	{
		// Checks positions 2 through 1+ints of the whole-line list. For example, move with ints=4
		// checks words 2 to 5.
		for (int i = 2; i < 2 + ints; i++)
		{
			if (a.Type(i) != VarList.TYPE_INT)
			{
				Error("incomplete command: " + String.join(" ", w));
				return null;
			}
		}
		// A player counts as online only if the FindPlayer result Exists.
		FIXEDNESSID player = m_Kernel.FindPlayer(w[1]);
		if (m_Kernel.Exists(player))
			return player;
		Error(w[1] + " is not online");
		return null;
	}

	/** 一行控制台命令(游戏线程) */
	private void Handle(String line)
	{
		// Trimming first means an empty line splits to [""], which the next check returns on.
		String[] w = line.trim().split("\\s+");
		VarList a = Args(w, 0);
		FIXEDNESSID player;
		if (w[0].isEmpty() || w[0].equals("quit"))
			return;
		// A one-word command becomes "" and falls to default, so every case can read w[1].
		switch (w.length < 2 ? "" : w[0])
		{
		case "login":
			Login(w[1], a);
			break;
		case "logout":
			if ((player = Player(w, a, 0)) == null)
				return;
			// The single argument is int 0, because Args parses "0" as an int.
			m_Kernel.FireEvent("Player", "OnOffLine", player, player, Args(new String[] { "0" }, 0));
			m_Kernel.Logout(w[1]);
			break;
		case "custom":
			if ((player = Player(w, a, 1)) != null)
				m_Kernel.RunCustom(player, a.IntValue(2), Args(w, 3));
			break;
		case "select":
			// select NAME npc CONFIG: 玩家所在场景中该配置的 npc
			boolean npc = a.StringValue(2).equals("npc");
			// An npc selection needs no ints. Otherwise words 2 and 3 must be ints, the view box
			// and the slot in it.
			if ((player = Player(w, a, npc ? 0 : 2)) == null)
				return;
			// The npc is looked up by the player's LogicSceneID and the config name in word 3.
			FIXEDNESSID item = npc ? ((SceneSystem) m_Kernel.FindModule("SceneSystem")).FindNpc(m_Kernel.QueryInt(player, GameKernel.PropertyIndex("LogicSceneID")), a.StringValue(3))
					: m_Kernel.GetBoxItem(m_Kernel.GetViewBox(player, a.IntValue(2)), a.IntValue(3));
			if (m_Kernel.Exists(item))
				m_Kernel.FireEvent(m_Kernel.GetClassName(item), "OnSelect", item, player, Args(new String[] { w.length > 4 ? w[4] : "1" }, 0));
			else
				Error("nothing to select: " + line.trim());
			break;
		case "move":
			if ((player = Player(w, a, 4)) != null)
				((com.d2.serv.game.ItemModule.ContainerSystem) m_Kernel.FindModule("ContainerSystem")).MoveItem(player, a.IntValue(2), a.IntValue(3), a.IntValue(4), a.IntValue(5));
			break;
		case "msgbox":
			if ((player = Player(w, a, 2)) != null)
				m_Kernel.RunMsgBox(player, a.IntValue(2), a.IntValue(3));
			break;
		case "domain":
			// Both a known domain name and an int message ID in word 2 are required. Words from 3
			// on are the message arguments.
			if (m_Domains.containsKey(w[1]) && a.Type(2) == VarList.TYPE_INT)
				m_Kernel.SendToDomain(m_Domains.get(w[1]), a.IntValue(2), Args(w, 3));
			else
				Error("unknown domain or message: " + line.trim());
			break;
		case "domainrec":
			if (w.length == 4)
				ShowDomainRecord(m_Domains.getOrDefault(w[1], -1), w);
			else
				Error("incomplete command: " + line.trim());
			break;
		default:
			Error("unknown or incomplete command: " + line.trim());
		}
	}

	/** domainrec DOMAIN FIELD NAME: 控制台(客户端替身)查看一张公开的 domain 表格, 打印行数和每行第 0 列; NAME 是属性时打印它的值 */
	private void ShowDomainRecord(int domain, String[] w)
	{
		// Word 3 is tried as a property first and only then as a record. For example, a record
		// with two rows prints the command, then 2, then the column-0 value of each row.
		int field = m_Kernel.FindDomainField(domain, w[2]);
		int prop = m_Kernel.FindDomainPropertyIndex(domain, field, w[3]);
		if (prop >= 0)
		{
			m_Kernel.Print(String.join(" ", w) + " " + m_Kernel.QueryDomainInt(domain, field, prop));
			return;
		}
		int rec = m_Kernel.FindDomainRecordIndex(domain, field, w[3]);
		int rows = m_Kernel.GetDomainRecordRows(domain, field, rec);
		StringBuilder line = new StringBuilder(String.join(" ", w) + " " + rows);
		for (int row = 0; row < rows; row++)
			line.append(' ').append(m_Kernel.QueryDomainRecordString(domain, field, rec, row, 0));
		m_Kernel.Print(line.toString());
	}

	/** 新名字从配置 Player 创建玩家, 设 Name 和 Nation, 触发 OnFirstLogin [2]; 每次登录再触发 OnLoadAfter、OnEntry */
	private void Login(String name, VarList args)
	{
		// A second login under a name already online is refused.
		if (m_Kernel.Exists(m_Kernel.FindPlayer(name)))
		{
			Error(name + " is already online");
			return;
		}
		// The kernel's Login result says whether a new player was created for this name.
		boolean created = m_Kernel.Login(name);
		FIXEDNESSID player = m_Kernel.FindPlayer(name);
		if (created)
		{
			// "login NAME 3" sets Nation to 3. A non-numeric third word leaves it unset.
			if (args.Type(2) == VarList.TYPE_INT)
				m_Kernel.SetInt(player, GameKernel.PropertyIndex("Nation"), args.IntValue(2));
			m_Kernel.FireEvent("Player", "OnFirstLogin", player, player, Args(new String[] { "2" }, 0));
		}
		// These two events fire on every login, new or not, with no arguments.
		m_Kernel.FireEvent("Player", "OnLoadAfter", player, player, null);
		m_Kernel.FireEvent("Player", "OnEntry", player, player, null);
	}
}
