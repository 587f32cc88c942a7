package com.d2.serv.game.ReachModule;

import com.d2.serv.game.Interface.ILookSystem;
import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;
import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 查看模块: 把玩家得到的物品告诉客户端(custom 336)。
 * 内容: [type, config, s2, s3, args..., flag 1/0]; type 是调用者所说的显示方式(月签到兑换为 129)。
 */
public class LookSystem implements ILookSystem
{
	public static final int CUSTOM_SHOW_ITEMS = 336;
	static IKernel m_Kernel = null;

	@Override
	public boolean Initialize(IKernel kernel)
	{
		m_Kernel = kernel;
		return true;
	}

	@Override
	public boolean ThreadInitialize(IKernel kernel)
	{
		return true;
	}

	@Override
	public boolean Destroy()
	{
		return true;
	}

	@Override
	public void ShowItems(FIXEDNESSID player, int type, String config, String s2, String s3, VarList args, boolean flag)
	{
		VarList var = new VarList();
		var.AddInt(type);
		var.AddString(config);
		var.AddString(s2);
		var.AddString(s3);
		for (int i = 0; args != null && i < args.Size(); i++)
		{
			if (args.Type(i) == VarList.TYPE_INT)
				var.AddInt(args.IntValue(i));
			else
				var.AddString(args.StringValue(i));
		}
		var.AddInt(flag ? 1 : 0);
		m_Kernel.Custom(player, CUSTOM_SHOW_ITEMS, var);
	}
}
