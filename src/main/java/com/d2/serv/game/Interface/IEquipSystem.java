package com.d2.serv.game.Interface;

import com.d2.serv.game.Kernel.KernelPublic.FIXEDNESSID;
import com.d2.serv.game.Kernel.KernelPublic.IModule;
import com.d2.serv.game.Kernel.Tools.VarList;

import java.util.ArrayList;

/**
 * OnTestAdd and OnTestRemove share names with IEquipChangeSystem but take different arguments.
 * Here slot 0 holds the equipment ID when adding and the equipment type when removing, with no
 * position slot; 0 still means allowed. CanEquip documents refusal codes 1 to 5. GetEquipByPos
 * returns only the first equipment found at a position.
 */
public interface IEquipSystem extends IModule
{
	/**
	 * 是否可以穿戴
	 * @param fidPlayer 角色ID
	 * @param fidEquip 装备ID
	 * @param nPos 穿戴位置
	 * @return
	 * 	1 等级不足
	 * 	2 装备不存在
	 * 	3 职业不存在
	 * 	4 职业不匹配
	 * 	5 已经穿戴在身上
	 */
	int CanEquip(FIXEDNESSID fidPlayer, FIXEDNESSID fidEquip, int nPos);
	
	/**
	 * 遍历所有位置，获取指定位置的装备ID
	 * @param Player 角色ID
	 * @param nPos 位置
	 * @return 只返回首个找到的装备ID
	 */
	FIXEDNESSID GetEquipByPos(FIXEDNESSID Player, int nPos);
	
	/**
	 * 获取某个玩家的穿戴装备列表
	 * @param player ID
	 * @return Box ID
	 */
	FIXEDNESSID GetEquipBox(FIXEDNESSID player);
	
	
	/**
	 * 测试是否可以增加某个装备到某个位置
	 * @param fid	角色对象ID
	 * @param vArg	参数
	 * 		INT32	vArg[0]：装备对象ID
	 * @return
	 * 	0	成功
	 * 	非0	不能添加到这个位置
	 */
	public int OnTestAdd(FIXEDNESSID fid, VarList vArg);
	
	
	/**
	 * 测试移除某个位置的装备
	 * @param fid	角色对象ID
	 * @param vArg	参数
	 * 		int vArg[0]：装备类型
	 * @return
	 * 	0	成功
	 * 	其他	不能删除
	 */
	public int OnTestRemove(FIXEDNESSID fid, VarList vArg);
	

	/**
	 * 覆盖装备属性
	 * 
	 * @param farmer  农夫fid
	 * @param equip   装备fid
	 */
	public void CoverEquipEffect(FIXEDNESSID farmer, FIXEDNESSID equip);
	

	/**
	 * 激活装备属性
	 * 
	 * @param farmer  农夫fid
	 * @param equip   装备fid
	 */
	public void ActiveEquipEffect(FIXEDNESSID farmer, FIXEDNESSID equip);


	/**
	 * 更新装备属性
	 * 
	 * @param farmer  农夫fid
	 */
	public boolean RefreshEquipProperty(FIXEDNESSID farmer);

	/**
	 * 检查装备是否有装备枷锁
	 * @param oid 角色ID
	 * @param Equip 装备ID
	 */
	boolean CheckEquipEffect(FIXEDNESSID oid,FIXEDNESSID Equip);
	
	
	
	/**
	 * 获取武器装备，包括左右手
	 * 
	 */
	public FIXEDNESSID GetWeapon(FIXEDNESSID oid);
	
	/**
	 * 获取一个农夫身上可以进入邮件的装备
	 * */
	public ArrayList<FIXEDNESSID> GetEquipBoxAllItem(FIXEDNESSID oid);
	/**
	 * 根据外观ID获取外观
	 * */
	public String GetAvatarByAvatarID(Integer oid);
}
