package com.qihoo.haosou.msearchpublic.util;

/** Same helpers as NetworkUtil, under the name its callers use. */
public class NetworkUtil2 extends NetworkUtil {
}
