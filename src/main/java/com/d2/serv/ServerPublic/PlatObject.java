/*
 * Keeps entries in insertion order, so iteration and toString follow the order they were put.
 */
package com.d2.serv.ServerPublic;

import java.util.LinkedHashMap;

/**
 * 键值对象(按放入顺序), toString 给出 {key=value, ...}。
 */
public class PlatObject extends LinkedHashMap<Object, Object>
{
	private static final long serialVersionUID = 1L;
}
