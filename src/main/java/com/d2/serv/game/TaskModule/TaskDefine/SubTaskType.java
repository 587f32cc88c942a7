/*
 * Integer codes for the kind of goal a subtask tracks. They run from 1 to 22 with no gaps. A
 * subtask's SubTaskType field is compared against them; TailBeastHonourRule, for example, accepts
 * only subtasks carrying SIT_TAILBEASTHONOURRULE.
 */
package com.d2.serv.game.TaskModule.TaskDefine;

public class SubTaskType
{
	 public static final int STT_COLLECTTASK	= 1;		     // 收集物品
	 public static final int STT_KILLMONSTER	= 2;		     // 杀怪
	 public static final int STT_INTERACTIVE	= 3;	          // 交互
	 public static final int STT_TIMELIMIT		= 4;		     // 限时物品收集
	 public static final int STT_KILLPLAYER     = 5;          // 打倒玩家
	 public static final int STT_ARENAFIGHT     = 6;          // 竞技
	 public static final int STT_ACTIONTASK     = 7;          // (四阶段)完成特定动作
	 public static final int STT_COMMANDTASK    = 8;          // 完成某些特殊命令
	 public static final int STT_ROOKIELEAD     = 9;          // 新手引导
	 public static final int STT_BOSSTASK       = 10;         // (三阶段)boss大战
	 public static final int STT_SERACHTASK     = 11;         // 搜索跑道
	 public static final int STT_COMPETERANK 	= 12;         // 竞技场排行达到一定排名
	 public static final int STT_ARENALASTWIN   = 13;         // 竞技场连败(荒骷)
	 public static final int STT_SIGNLETOLLGATE = 14;          /// 单次闯关
	 public static final int STT_MULTOLLGATE = 15;            /// 多次闯关
	 public static final int STT_ARESTSLAVE	 = 16;            // 抓捕帮众
	 public static final int STT_GETGIFT     = 17;            // 领取学校蛟龙皮（世外桃源）
	 public static final int STT_COMPLETEDAYTASK=18;          // 完成X次 指定 每日任务
	 public static final int STT_PUBSCENETASK		=  19;        // 前往指定的公共场景地图
	 public static final int STT_SINGLETOLLGATECOUNT = 20;          /// 挑战指定金身力士X次等
	 public static final int STT_HOME_CREATE_BUILD = 21;            // 在家园郊外X建造X飞镖
	 /**
	  * TailBeastHonourRule checks SubTask.SubTaskType against this value and skips any subtask
	  * that does not match it.
	  */
	 public static final int SIT_TAILBEASTHONOURRULE = 22;			//尾兽荣誉任务判断类型
	 

	 /**
	  * Equals the highest code above (22), not one past it, so the valid codes run from 1 through
	  * STT_MAX inclusive.
	  */
	 public static final int STT_MAX			= 22;
};
