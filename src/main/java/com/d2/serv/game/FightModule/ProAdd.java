package com.d2.serv.game.FightModule;

// buff 的属性加成; 这里的代码尚未读取其中的值
public class ProAdd
{
}
