/*
 * The single entry point modules use to reach the game. Handlers are registered by class and
 * method name. Objects are addressed by FIXEDNESSID, while properties, records, classes and
 * domains are addressed by int indices. Those indices are the values held in PropertyIndex,
 * RecordIndex, ClassIndex and DomainDefine, which are -1 until filled, so a call made before they
 * are filled falls into the -1 case described above.
 */
package com.d2.serv.game.Kernel.KernelPublic;

import com.d2.serv.game.Kernel.Tools.VarList;

/**
 * 游戏内核接口: 模块通过它访问对象、属性、表格、容器、消息和公共数据(domain)。
 * 读操作从不抛异常: 无效对象、-1 索引、未知 domain 给出 0、""、false 或无效对象。
 */
public interface IKernel
{
	// 模块、环境、脚本
	IModule FindModule(String name);
	String GetWorkPath();
	void Trace(String info);
	void JsRunFun(String script, String func, Object[] params);

	// 注册
	void AddCallBack(String className, String event, int order, Class<?> cls, String method);
	/**
	 * Like the other registration calls here, this names its handler by Class and a method string.
	 * The compiler does not check that string, so renaming the target method or changing its
	 * signature is not caught at build time.
	 */
	void AddCustom(int customId, int order, Class<?> cls, String method);
	void AddCommand(String className, int cmd, int order, Class<?> cls, String method);
	void AddMsgBoxCallBack(int msgType, Class<?> cls, String method);
	void DeclareHeart(int heartId, Class<?> cls, String method);
	void AddClientHeartBeatCount(FIXEDNESSID obj, int heartId, int intervalMs, int count);

	// 属性
	int QueryInt(FIXEDNESSID obj, int prop);
	/**
	 * prop is a plain int such as a PropertyIndex field. A value taken from RecordIndex or
	 * ClassIndex is also accepted by the compiler, but it names something else.
	 */
	void SetInt(FIXEDNESSID obj, int prop, int value);
	void IncInt(FIXEDNESSID obj, int prop, int delta);
	String QueryString(FIXEDNESSID obj, int prop);
	float QueryFloat(FIXEDNESSID obj, int prop);
	void SetFloat(FIXEDNESSID obj, int prop, float value);

	// 表格
	int GetRecordRows(FIXEDNESSID obj, int rec);
	int QueryRecordInt(FIXEDNESSID obj, int rec, int row, int col);
	String QueryRecordString(FIXEDNESSID obj, int rec, int row, int col);
	FIXEDNESSID QueryRecordObject(FIXEDNESSID obj, int rec, int row, int col);
	boolean SetRecordInt(FIXEDNESSID obj, int rec, int row, int col, int value);
	/**
	 * values is a VarList whose type codes (1 int, 2 float, 3 string, 5 object) are the same codes
	 * used for record columns.
	 */
	boolean AddRecordRows(FIXEDNESSID obj, int rec, int row, VarList values);
	void DelRecordRows(FIXEDNESSID obj, int rec, int row);
	void ClearRecord(FIXEDNESSID obj, int rec);
	int FindRecordInt(FIXEDNESSID obj, int rec, int col, int value);
	boolean FindRecordKey(FIXEDNESSID obj, int rec, int key);

	// 对象、类、配置
	boolean Exists(FIXEDNESSID obj);
	FIXEDNESSID Create(String config);
	boolean DestroySelf(FIXEDNESSID obj);
	String GetConfig(FIXEDNESSID obj);
	int GetClassIndex(FIXEDNESSID obj);
	/**
	 * classIndex is one of the ClassIndex values. When ClassIndex.Init did not find the class,
	 * that value is -1, which gives false under the read rule above.
	 */
	boolean IsClass(FIXEDNESSID obj, int classIndex);
	int QueryConfigInt(String config, int prop);
	String QueryConfigString(String config, int prop);
	int GetConfigClassIndex(String config);
	FIXEDNESSID Parent(FIXEDNESSID obj);
	FIXEDNESSID GetGameWorldParent(FIXEDNESSID obj);

	// 容器和视窗
	int FindBoxIndex(FIXEDNESSID owner, String box);
	void CreateBox(FIXEDNESSID owner, String box, String boxConfig, int capacity);
	FIXEDNESSID GetBoxItem(FIXEDNESSID box, int pos);
	void RemoveChild(FIXEDNESSID box, int pos);
	boolean FindView(FIXEDNESSID player, int view);
	void AddView(FIXEDNESSID player, FIXEDNESSID box, int view);
	FIXEDNESSID GetViewBox(FIXEDNESSID player, int view);

	// 玩家、帐号、时间
	int GetGameWorldNow();
	String GetAccount(FIXEDNESSID player);
	String GetIP(FIXEDNESSID player);
	String GetUID(FIXEDNESSID player);
	int GetAdult(FIXEDNESSID player);
	int GetAdultTime(FIXEDNESSID player);
	FIXEDNESSID GetPlayer(String name);

	// 客户端消息、频道、提示
	void Custom(FIXEDNESSID player, int id, VarList args);
	boolean CustomByName(String name, int id, VarList args);
	void CustomByKen(FIXEDNESSID self, int id, VarList args);
	void CustomByWorld(int id, VarList args);
	void CustomByChannel(int channel, int id, VarList args);
	void CreateChannel(int channel);
	void AddChannelRole(int channel, FIXEDNESSID player);
	void RemoveChannelRole(int channel, FIXEDNESSID player);
	void SysInfo(FIXEDNESSID player, int type, String textId, VarList args);
	void SysInfoByWorld(int type, String textId, VarList args);
	void ShowMsgBox(FIXEDNESSID player, int msgType, int style, String textId, VarList args, Object extra);

	// 命令和公共数据
	void Command(FIXEDNESSID target, int cmd, VarList args);
	void CommandByName(String name, int cmd, VarList args);
	/**
	 * Takes no sender, unlike IDomainAccess.SendToDomain. domainId is a DomainDefine SERVER_
	 * value, which stays -1 until that domain is set.
	 */
	void SendToDomain(int domainId, int msgId, VarList args);
	/**
	 * The name lookups return the int indices that the calls below take as field, rec, prop and
	 * col.
	 */
	int FindDomainField(int domainId, String field);
	int FindDomainRecordIndex(int domainId, int field, String name);
	int FindDomainPropertyIndex(int domainId, int field, String name);
	int FindDomainRecordInt(int domainId, int field, int rec, int col, int value);
	int FindDomainRecordString(int domainId, int field, int rec, int col, String value);
	int QueryDomainInt(int domainId, int field, int prop);
	int QueryDomainRecordInt(int domainId, int field, int rec, int row, int col);
	String QueryDomainRecordString(int domainId, int field, int rec, int row, int col);
	int GetDomainRecordRows(int domainId, int field, int rec);

	// 日志
	void SavePlayerLog(FIXEDNESSID player, int type, String find, String key1, String key2, String key3, String key4, String note);
	void SaveItemLog(FIXEDNESSID item, int type, String key1, String key2, String key3);
}
