/*
 * Registers each equipment module instance with the kernel under a string name, which other
 * modules pass to FindModule, as EquipChangeSystem and RingExchangeSystem do for "IdentifySystem".
 */
package com.d2.serv.game.EquipModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

public class Main extends IModuleCreator {

	public Main() {
		// The string given here is the lookup key, so renaming one stops every FindModule call
		// that still uses the old name from finding the module.
		RegisterModule(new SuitEquipSystem(), "SuitEquipSystem");
		RegisterModule(new EquipSystem(), "EquipSystem");
		RegisterModule(new AddHoleSystem(), "AddHoleSystem");
		RegisterModule(new AddPropSystem(), "AddPropSystem");
		RegisterModule(new ComposeSystem(), "ComposeSystem");
		RegisterModule(new EnchaseSystem(), "EnchaseSystem");
		RegisterModule(new HardinessSystem(), "HardinessSystem");
		RegisterModule(new IdentifySystem(), "IdentifySystem");
		RegisterModule(new EquipSkillSystem(), "EquipSkillSystem");

		RegisterModule(new ComposeSystem(), "ComposeSystem");
		// 变身，装备栏添加的模块
		RegisterModule(new AvatarSystem(), "AvatarSystem");
		// 装备强化系统
		RegisterModule(new ConsolidateSystem(), "ConsolidateSystem");
		// 附魔系统
		RegisterModule(new AddMagicSystem(), "AddMagicSystem");
		// 变身装备收集系统
		RegisterModule(new AvatarCollectSystem(), "AvatarCollectSystem");
		// 七彩龙戒兑换
		RegisterModule(new RingExchangeSystem(), "RingExchangeSystem");
		// 绿装的变身装备系统
		RegisterModule(new AvatarChangeSystem(), "AvatarChangeSystem");
		// 紫装变身装备系统
		RegisterModule(new AdvancedAvatarChangeSystem(), "AdvancedAvatarChangeSystem");
		// 铭刻系统
		RegisterModule(new InscribeSystem(), "InscribeSystem");
		//神龙换装系统
		RegisterModule(new EquipChangeSystem(), "EquipChangeSystem");
	}

}
