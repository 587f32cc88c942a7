/*
 * Declares chat by type, whispering to a named target, SendTrain, and KillChat on a channel for a
 * time, each returning a boolean.
 */
package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;

public interface IChatSystem extends IModule
{
	boolean SendChat(FIXEDNESSID self, int type, String chatinfo);

	boolean SendWhister(FIXEDNESSID self, String chatinfo, String target);

	boolean SendTrain(FIXEDNESSID self, String chatinfo);

	boolean KillChat(FIXEDNESSID self, int channel, int time);
}
