/*
 * Holds one tail-beast group as shape id to ShapeGroup, each mapping difficulty to TailBeastInfo.
 */
package com.d2.serv.ServerPublic.ResourcePubObject.tailbeast;

import java.util.HashMap;
import java.util.Map;

/**
 * 尾兽组(TailBeastGroup.ini 一节): 形态ID → 形态
 */
public class TailBeastGroup
{
	public Map<Integer, ShapeGroup> shapeMap = new HashMap<>();
}
