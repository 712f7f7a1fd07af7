package com.qihoo.smart.base.util;

/**
 * The player's name for the plugin checks of com.qihoo.smart.common.util.NetworkChecker.
 */
public class NetworkChecker extends com.qihoo.smart.common.util.NetworkChecker {
}
