package com.d2.serv.game.FightModule;

// buff 配置, 由 FightBuff 引用
public class Buff
{
	// 持续时间, -1 永久
	int m_LifeTime;
	int m_BuffId;
	int m_Type;
	ProAdd m_ProAdd;
	int m_Validity;
	int m_ClearType;
	int m_Replace;
	String m_JavaScript;
	int m_Overlying;
}
