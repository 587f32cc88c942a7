/*
 * Each call returns a new all-zero id, so compare it with equals, not ==.
 */
package com.d2.serv.game.Kernel.KernelPublic;

/**
 * 无效对象标识
 */
public class FIXEDNESSID_INIT
{
	public static FIXEDNESSID FIXEDNESSID_INIT()
	{
		return new FIXEDNESSID(0, 0, 0);
	}
}
