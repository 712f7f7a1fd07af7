package com.qihoo.haosou.msearchpublic.util;

/** Same logger as LogUtil2, under the name its callers use. */
public class LogUtils extends LogUtil2 {
}
