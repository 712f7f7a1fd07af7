/*
 * Decides day or night from the device's current local hour, and holds a shared minute-precision
 * date-time format.
 */
package com.qihoo.haosou.service.weather;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    public static boolean isDaytime(){
        boolean daytime = true;
        try{
            SimpleDateFormat format = new SimpleDateFormat("HH");
            String realTime = format.format(new Date());
            int hour = Integer.valueOf(realTime);
            // Daytime means hours 6 through 19, so 5 gives false, 19 gives true and 20 gives
            // false. If parsing fails, the default of true is returned.
            daytime = (5 < hour && hour < 20);
        }catch(Exception e){
            LogUtil2.logException(e);
        }
        return daytime;
    }
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
