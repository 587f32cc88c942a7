/*
 * Names the text keys used for friend, home, mail and adventure messages. Every constant is a
 * String whose value is spelled exactly like its own name, so the key can be read straight off the
 * identifier. Because the constants sit in an interface, a class that implements it can use them
 * without qualifying. Each group is numbered in sequence, with a few numbers left out.
 */
package com.d2.serv.game.Public;

public interface LangCfgDefine
{
	
	/**
	 * Friend keys run from 001 to 005 with no gaps. Nothing checks that a value matches its name,
	 * so a new key must have its value typed to match by hand.
	 */
	public static final String Lang_Friend_001 = "Lang_Friend_001";
	public static final String Lang_Friend_002 = "Lang_Friend_002";
	public static final String Lang_Friend_003 = "Lang_Friend_003";
	public static final String Lang_Friend_004 = "Lang_Friend_004";
	public static final String Lang_Friend_005 = "Lang_Friend_005";
	//BEGIN  共同 经营
	//"客栈经营提示信息，第一个LONG是地块ID,第二个LONG是加的金钱数
	public static final String Home_Add_Grain = "Home_Add_Grain";
	//"客栈经营提示信息，因为没有孵蛋位
	public static final String Home_No_EggRoom = "Home_No_EggRoom";
	//"客栈经营提示信息，因为粮仓有空间
	public static final String Home_Grain_Leak = "Home_Grain_Leak";
	//"客栈经营提示信息，领主或好友获得经验
	public static final String Home_Get_Exp = "Home_Get_Exp";
	//"客栈经营提示信息，领主获得道具
	public static final String Home_Get_Stone = "Home_Get_Stone";
	//"客栈经营提示信息，领主获得道具
	public static final String Home_Get_Honor = "Home_Get_Honor";
	//END  共同 经营
	
	public static final String Home_Get_Item = "Home_Get_Item";
	
	/**
	 * Home keys run from 001 to 021 and then jump to 023; no key numbered 022 is defined here.
	 */
	public static final String Lang_Home_001 = "Lang_Home_001";
	public static final String Lang_Home_002 = "Lang_Home_002";
	public static final String Lang_Home_003 = "Lang_Home_003";
	public static final String Lang_Home_004 = "Lang_Home_004";
	public static final String Lang_Home_005 = "Lang_Home_005";
	public static final String Lang_Home_006 = "Lang_Home_006";
	public static final String Lang_Home_007 = "Lang_Home_007";
	public static final String Lang_Home_008 = "Lang_Home_008";
	public static final String Lang_Home_009 = "Lang_Home_009";
	public static final String Lang_Home_010 = "Lang_Home_010";
	public static final String Lang_Home_011 = "Lang_Home_011";
	public static final String Lang_Home_012 = "Lang_Home_012";
	public static final String Lang_Home_013 = "Lang_Home_013";
	public static final String Lang_Home_014 = "Lang_Home_014";
	public static final String Lang_Home_015 = "Lang_Home_015";
	public static final String Lang_Home_016 = "Lang_Home_016";
	public static final String Lang_Home_017 = "Lang_Home_017";
	public static final String Lang_Home_018 = "Lang_Home_018";
	public static final String Lang_Home_019 = "Lang_Home_019";
	public static final String Lang_Home_020 = "Lang_Home_020";
	public static final String Lang_Home_021 = "Lang_Home_021";
	public static final String Lang_Home_023 = "Lang_Home_023";
	
	//各种邮件的标题
	public static final String Mail_Title_001 = "Mail_Title_001";
	/**
	 * These continue the mail title keys begun by Mail_Title_001, numbered 001 to 004 in one
	 * sequence.
	 */
	public static final String Mail_Title_002 = "Mail_Title_002";
	public static final String Mail_Title_003 = "Mail_Title_003";
	public static final String Mail_Title_004 = "Mail_Title_004";
	
	//冒险
	//事件提示当前位置
	public static final String TailStartFront = "TailStartFront";
	
	//事件提示开始冒险
	public static final String TailStart = "TailStart";
	
	//冒险信息表示金条
	public static final String TailGoldCost = "TailGoldCost";
	//提示信息：仓库资源不足
	public static final String Tail_Title_002 = "Tail_Title_002";
	//提示信息：家园内没有足够的人手
	public static final String Tail_Title_003 = "Tail_Title_003";
	//成功揭开世界之谜，你获得异常蛋×1
	public static final String Tail_Title_004 = "Tail_Title_004";
	//成功帮助你的好友，你获得经验值
	public static final String Tail_Title_005 = "Tail_Title_005";
	//抽中了一枚神秘的蛋，你获得了异常蛋×1
	public static final String Tail_Title_006 = "Tail_Title_006";
	//精髓不足
	public static final String Tail_Title_007 = "Tail_Title_007";
	//成功使用冒险，你获得经验值
	public static final String Tail_Title_008 = "Tail_Title_008";
	//你遭到打劫，你失去了金币X
	public static final String Tail_Title_009 = "Tail_Title_009";
	//使用安抚食品成功
	public static final String Tail_Title_010 = "Tail_Title_010";
	//不能在阵亡后使用安抚食品
	public static final String Tail_Title_011 = "Tail_Title_011";
	//不能在满血时使用安抚食品
	public static final String Tail_Title_012 = "Tail_Title_012";
	//不能打劫自己
	public static final String Tail_Title_013 = "Tail_Title_013";//保护家园状态中，无法被打劫
	/**
	 * The Tail_Title keys defined here are 002 through 015 and then 017; there is no 001 or 016,
	 * so a number cannot be inferred by counting entries.
	 */
	public static final String Tail_Title_014 = "Tail_Title_014";
	public static final String Tail_Title_015 = "Tail_Title_015";//你的仓库已经满了，无法打劫！
	public static final String Tail_Title_017 = "Tail_Title_017";//你的仓库已经满了，无法打劫！
	/**
	 * Tail_FightCD breaks the numbered Tail_Title pattern but keeps the same rule that the value
	 * repeats the name.
	 */
	public static final String Tail_FightCD = "Tail_FightCD";
}
