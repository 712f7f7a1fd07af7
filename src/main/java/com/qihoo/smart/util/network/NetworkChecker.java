package com.qihoo.smart.util.network;

/**
 * The browser's name for the plugin checks of com.qihoo.smart.common.util.NetworkChecker.
 */
public class NetworkChecker extends com.qihoo.smart.common.util.NetworkChecker {
}
