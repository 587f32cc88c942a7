package com.d2.serv.game.Kernel.KernelPublic;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块创建辅助类: 每个模块包的 Main 继承它, 在构造方法里用 RegisterModule 登记模块。
 */
public class IModuleCreator
{
	/** 名称和模块, 按登记顺序 */
	private final List<Object[]> m_Modules = new ArrayList<Object[]>();

	public boolean RegisterModule(IModule module, String name)
	{
		m_Modules.add(new Object[] { name, module });
		return true;
	}

	/** 内核读取登记的模块: 每项为 {String 名称, IModule 模块} */
	public List<Object[]> GetModules()
	{
		return m_Modules;
	}
}
