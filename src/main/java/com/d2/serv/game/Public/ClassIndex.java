/*
 * Class indices that Init fills in one pass through PropertyIndex.Fill, using
 * GameKernel.ClassIndex as the lookup.
 */
package com.d2.serv.game.Public;

import com.d2.serv.game.Kernel.GameKernel;
import com.d2.serv.game.Kernel.KernelPublic.IKernel;

/**
 * 类的索引: CLASS_XXX 是名称忽略大小写为 XXX 的类(CLASS_PACKBOX 为 PackBox); 未知的为 -1。
 */
public class ClassIndex
{
	public static int CLASS_PACKBOX = -1;
	public static int CLASS_EQUIPITEM = -1;
	public static int CLASS_TIMELIMITITEM = -1;
	public static int CLASS_PHARMACYITEM = -1;
	public static int CLASS_SUSTAINITEM = -1;
	public static int CLASS_FOODITEM = -1;
	public static int CLASS_CARDITEM = -1;
	public static int CLASS_NORMALNPC = -1;
	public static int CLASS_BOSSNPC = -1;
	public static int CLASS_TASKBOSSNPC = -1;
	public static int CLASS_TICKETBOSSNPC = -1;

	public static void Init(IKernel kernel)
	{
		// Fill strips the "CLASS_" prefix, so CLASS_PACKBOX is looked up as "PACKBOX". A new field
		// here must be a public static non-final int to be filled.
		PropertyIndex.Fill(ClassIndex.class, "CLASS_", GameKernel::ClassIndex);
	}
}
