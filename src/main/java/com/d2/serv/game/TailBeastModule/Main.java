package com.d2.serv.game.TailBeastModule;

import com.d2.serv.game.Kernel.KernelPublic.IModuleCreator;

/**
 * 模块创建辅助类(继承IModuleCreator)
 */
public class Main extends IModuleCreator {
    /**
     * 构造加载方法
     */
    public Main() {
        // 构造一个模块类，加入Kernel中
        RegisterModule(new TailBeastSystem(), "TailBeastSystem");
    }
}
