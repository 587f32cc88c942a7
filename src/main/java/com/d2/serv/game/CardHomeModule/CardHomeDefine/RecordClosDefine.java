package com.d2.serv.game.CardHomeModule.CardHomeDefine;

/**
 * Column indices into record rows. For menu, composite and prize records, column 0 holds the key
 * and column 1 the count.
 */
public class RecordClosDefine {
	
	//====================卡片库记录数据的的字段列表===================
	
	//MenurecordList 相关字段信息
	
	//菜单记录类型的字段
	public static final int Record_Menu_Type = 0;
	
	//菜单记录拥有的个数
	public static final int Record_Menu_Have_Count = 1;
	
	//Composite compositeRecord的字段
	
	//拼图类型
	public static final int CardHome_Composite_Type = 0;
	
	//拼图个数
	public static final int CardHome_Composite_Count = 1;
	
	//Prize prizelist 相关字段信息
	
	//奖池的Id
	public static final int Record_Prize_Item = 0;
	
	//奖池的个数
	public static final int Record_Prize_Count = 1;
}
