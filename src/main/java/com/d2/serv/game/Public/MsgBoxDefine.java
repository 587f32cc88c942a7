package com.d2.serv.game.Public;

/**
 * 消息框类型: ShowMsgBox 的类型, 也是 AddMsgBoxCallBack 区分回答的键。
 */
public class MsgBoxDefine
{
	/** 普通提示框(无回调) */
	public static final int MSGBOX_NORMAL = 0;
	/** 进入尾兽场景的确认框 */
	public static final int MSGBOX_ENTRY_TAIL = 1;
}
