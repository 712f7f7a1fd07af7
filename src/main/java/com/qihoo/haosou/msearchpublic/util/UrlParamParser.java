package com.qihoo.haosou.msearchpublic.util;

/** Same parser as ShareUrlUtil, under the name its callers use. */
public class UrlParamParser extends ShareUrlUtil {
}
