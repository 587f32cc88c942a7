package com.d2.serv.game.FightModule;

/**
 * Wraps a shared Buff definition with its own remaining LifeTime, copied from that definition by
 * SetBuff; every getter except GetLifeTime reads through Buff, so SetBuff must run first. A
 * LifeTime of -1 means permanent, so DecTime then always returns true and CanDel always returns
 * false.
 */
public class FightBuff {
	Buff Buff;
	public int LifeTime;
	int StartTime;
	
	public int SaveData;
	public int SaveData1;
	public int SaveData2;
	public int SaveData3;
	public int SaveData4;
	public int SaveData5;
	public int SaveData6;
	public int SaveData7;
	public int SaveData8;
	public int SaveData9;
	
	void SetBuff(Buff buff) {
		Buff = buff;
		LifeTime = Buff.m_LifeTime;
	
	}

	Buff GetBuff() {
		return Buff;
	}

	boolean DecTime() {
		if (LifeTime == -1)
			return true;
		LifeTime--;
		// Example: LifeTime 2 gives true on the first call, because it drops to 1, and false on
		// the second, because it drops to 0.
		if (LifeTime <= 0)
			return false;
		return true;
	}

	// 过期 true
	boolean CanDel(int now) {
		if (LifeTime == -1)
			return false;
		// The bound is exclusive. Example: with StartTime 100 and LifeTime 5, now 105 keeps the
		// buff and now 106 expires it.
		if (now > StartTime + LifeTime)
			return true;
		return false;
	}

	public int GetBuffId() {
		return Buff.m_BuffId;
	}

	public int GetType() {
		return Buff.m_Type;
	}

	public ProAdd GetBuffAdd() {
		return Buff.m_ProAdd;
	}

	public int GetValidity() {
		return Buff.m_Validity;
	}

	public int GetClearType() {
		return Buff.m_ClearType;
	}

	public int GetReplace() {
		return Buff.m_Replace;
	}

	public int GetLifeTime() {
		return LifeTime;
	}

	public String GetJavaScript() {
		return Buff.m_JavaScript;
	}

	public int GetOverlying() {
		return Buff.m_Overlying;
	}
}
