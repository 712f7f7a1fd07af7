package com.qihoo.haosou.msearchpublic.util;

/** Same helpers as DensityUtils, under the name its callers use. */
public class DensityUtil extends DensityUtils {
}
