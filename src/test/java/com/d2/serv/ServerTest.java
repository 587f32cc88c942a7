package com.d2.serv;

import com.d2.serv.game.Kernel.GameClock;
import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.GameServer;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** One server for a test class, on work path "." with its output kept in s_Out; stopped and the clock reset after. */
public class ServerTest
{
	protected static GameServer s_Server;
	protected static GameKernel k;
	protected static final ByteArrayOutputStream s_Out = new ByteArrayOutputStream();

	@BeforeAll
	static void StartServer()
	{
		s_Server = GameServer.Start(".", new PrintStream(s_Out, true));
		k = s_Server.GetKernel();
	}

	@AfterAll
	static void StopServer()
	{
		s_Server.Stop();
		GameClock.Reset();
	}

	/** Runs the console lines; returns what they printed */
	public static String Run(String... lines)
	{
		int from = s_Out.size();
		for (String line : lines)
			s_Server.Execute(line);
		return s_Out.toString().substring(from);
	}

	public static FIXEDNESSID P(String name)
	{
		return k.FindPlayer(name);
	}

	/** A VarList of ints, strings and objects */
	public static VarList Args(Object... values)
	{
		VarList args = new VarList();
		for (Object v : values)
		{
			if (v instanceof Integer)
				args.AddInt((Integer) v);
			else if (v instanceof FIXEDNESSID)
				args.AddObject((FIXEDNESSID) v);
			else
				args.AddString((String) v);
		}
		return args;
	}
}
