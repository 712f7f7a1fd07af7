package com.qihoo.haosou.core.floatwindow;

import com.qihoo.haosou.core.util.DensityUtil;

/**
 * DensityUtil under the name the push notifications use.
 */
public class DensityUtils extends DensityUtil {
}
