/*
 * Integer codes for task rule kinds, running from 0 to 23. These numbers do not line up with
 * SubTaskType: the home-building entry is 22 here but 21 there, and the tail beast honour entry is
 * 23 here but 22 there.
 */
package com.d2.serv.game.TaskModule.TaskDefine;

public class TaskRuleType
{
	public static final int TRK_TASKBASERULE		= 0;
	public static final int TRK_COLLECTTASKRULE		= 1;
	public static final int TRK_KILLMONSTERRULE		= 2;
	public static final int TRK_INTERACTIVETASKRULE = 3;
	public static final int TRK_TIMELIMITTASKRULE	= 4;
	public static final int TRK_KILLPALYERTASKRULE	= 5;
	public static final int TRK_REWARDRULE		    = 6;	
	

	public static final int TRK_DAILYTASKRULE		= 7;
	public static final int TRK_AEENAFIGHTTASKRULE	= 8;
	public static final int TRK_ACTIONTASKRULE		= 9;
	public static final int TRK_COMANDTAKSRULE		= 10;
		
	/**
	 * No constant uses the value 11, so the sequence jumps from 10 to 12.
	 */
	public static final int TRK_BOSSTASKRULE 		= 12;
	
	public static final int TRK_SERACHRULE	=13;	// 查找跑道
	public static final int TRK_COMPETERANKRULE	=14;	// 竞技场(最高排名)	
	public static final int TRK_SINGLETOLLGATE = 15;	
	public static final int TRK_MULTOLLGATE        = 16; 
	public static final int TRK_ARESTSLAVE	= 17;
	public static final int TRK_GETGIFT     = 18;
	public static final int TRK_COMPLETEDAYTASK = 19;
	public static final int TRK_PUBSCENETASK    = 20;
	public static final int TRK_SINGLETOLLGATECOUNT = 21;
	public static final int STT_HOME_CREATE_BUILD = 22;                         // 在家园郊外X建造X飞镖
	public static final int TRK_TASKTAILBEASTHONOURRULE = 23;			//尾兽荣誉任务判断类型
	
	
	
	
	/**
	 * Equals the highest code above (23), not one past it.
	 */
	public static final int TRK_MAX		= 23;
	

}
