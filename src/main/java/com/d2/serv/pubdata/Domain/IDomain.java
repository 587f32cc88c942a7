/*
 * Defines the contract a domain server uses: create and query fields, properties and records by
 * index; schedule heartbeats; read the environment; and send to the game side. Indices come from
 * the Find and Create methods. In Domain, every method accepts bad or -1 indices and answers with
 * 0, "", -1, false or no change.
 */
package com.d2.serv.pubdata.Domain;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 一个 domain 的公共数据: 数据域(field)里的属性和表格, 心跳, 发往游戏一方的消息。
 * 类型码: 1 int, 2 float, 3 string (表格行的 VarList 里另有 5 对象)。
 * save: 需要保存(不用: 数据不跨重启保存); pub: 公开, 游戏一方只能读到公开的数据。
 */
public interface IDomain
{
	// 数据域、属性、表格
	int FindField(String name);
	/**
	 * Returns false and changes nothing when the name already exists. Look up the new index with
	 * FindField.
	 */
	boolean CreateField(String name);
	int FindPropertyIndex(int field, String name);
	/**
	 * Returns false when the field is unknown or the name already exists in it. The new property's
	 * index is its position in the field.
	 */
	boolean CreateProperty(int field, String name, int type, boolean save, boolean pub);
	int GetPropertyType(int field, int prop);
	int FindRecIndex(int field, String name);
	boolean CreateRecord(int field, String name, int maxRows, boolean save, boolean pub, int[] colTypes);
	/** 删除的表格保留它的索引位置, 其他表格的索引不变 */
	void RemoveRecord(int field, int rec);
	void SetRecordMaxRows(int field, int rec, int max);
	int GetRecordRows(int field, int rec);
	int GetRecordClos(int field, int rec);
	/**
	 * Returns one of the type codes above, or 0 for an unknown record or column.
	 */
	int GetRecordCloType(int field, int rec, int col);

	int QueryInt(int field, int prop);
	void SetInt(int field, int prop, int value);
	void SetFloat(int field, int prop, float value);
	void SetString(int field, int prop, String value);

	int QueryRecordInt(int field, int rec, int row, int col);
	String QueryRecordString(int field, int rec, int row, int col);
	VarList QueryRecordRows(int field, int rec, int row);
	void SetRecordInt(int field, int rec, int row, int col, int value);
	void SetRecordFloat(int field, int rec, int row, int col, float value);
	void SetRecordString(int field, int rec, int row, int col, String value);
	/** row 为 -1 或行数时追加, 否则插在 row 之前; 满了返回 false */
	boolean AddRecordRows(int field, int rec, int row, VarList values);
	void RemoveRecordRows(int field, int rec, int row);
	void ClearRecord(int field, int rec);
	/**
	 * Returns the first row whose cell equals the value, or -1.
	 */
	int FindRecordInt(int field, int rec, int col, int value);
	int FindRecordString(int field, int rec, int col, String value);

	// 环境
	int GetGameWorldNow();
	String GetWorkPath();
	void Trace(String info);
	void SavePlayerLog(String player, int type, String find, String key1, String key2, String key3, String key4, String note);

	// 心跳: 处理函数 public static void H(Integer field, Long time, Integer count)
	void DeclareHeart(int heartId, Class<?> cls, String method);
	/**
	 * count is how many times the beat fires, and -1 means without limit. The handler's count
	 * argument is how many firings remain after the current one.
	 */
	void AddHeartBeatCount(int field, int heartId, int delayMs, int count);
	void AddHeartBeat(int field, int heartId, int periodMs);
	void RemoveHeart(int field, int heartId);

	// 发往游戏一方(游戏线程), 玩家不在线时丢弃
	void CustomByPlayerName(String name, int customId, VarList args);
	void CommandByPlayerName(String name, int cmd, VarList args);
	void SysInfoByPlayerName(String name, int type, String textId, VarList args);
	void ShowMsgBoxByPlayerName(String name, int msgType, int style, String textId, VarList args, Object extra);
	void SysInfoByWorld(int type, String textId, VarList args);
	void CustomByChannel(int channel, int customId, VarList args);
}
