/*
 * Two groups of integer index constants: positions 0 to 4 name five slots of one entry, and
 * positions 0 and 1 a property id and its value.
 */
package com.d2.serv.game.EquipModule.EquipDefine;

//装备属性
public class PlasmClosDefine {
	public static final int PLASM_CONFIGID = 0;
	public static final int PLASM_PAYCOUNT = 1;
	public static final int PLASM_FRIENDVALUE = 2;
	public static final int PLASM_NPCTYPE = 3;
	public static final int PLASM_SCENEID = 4;

	public static final int PLASM_PROPIDNEX = 0;
	public static final int PLASM_PROPVALUE = 1;

}
