/*
 * Holds a fixed client version string, "1.0", as a shared constant.
 */
package com.lorvilin.zwt.util;

/** 
 * 固定的配置
 */ 
public class FusionCode {
	public static final String VERSION = "1.0";
}
