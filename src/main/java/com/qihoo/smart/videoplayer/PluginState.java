/*
 * Process-wide flag recording that the native player library has already been initialised.
 */
package com.qihoo.smart.videoplayer;

public class PluginState{
	public static boolean loaded = false;
}
