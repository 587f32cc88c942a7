package com.d2.serv.game.Kernel.KernelPublic;

/**
 * 模块接口: 内核先调用所有模块的 Initialize, 再调用所有模块的 ThreadInitialize。
 * 返回值只记入日志, 不中断启动。
 */
public interface IModule
{
	boolean Initialize(IKernel kernel);

	boolean ThreadInitialize(IKernel kernel);

	boolean Destroy();
}
