/*
 * Pairs an item config and count with its probability interval.
 */
package com.d2.serv.game.DropModule.DropInfo;

/**
 * 一个物品的概率区间 [begin, end)
 */
public class ItemDropProbabilityRound
{
	public int begin;
	public int end;
	public String ItemConfig;
	public int count;
}
