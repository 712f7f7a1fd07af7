package com.qihoo.haosou.c;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

public class HostCache
{
  private static HostCache instance = null;
  private SharedPreferences prefs = null;

  private HostCache()
  {
  }

  public static HostCache getInstance()
  {
    if (instance == null)
      instance = new HostCache();
    return instance;
  }

  public boolean saveHostIds(String[] paramArrayOfString)
  {
    boolean bool = false;
    if ((this.prefs != null) && (paramArrayOfString != null))
    {
      if (paramArrayOfString.length == 0)
        return bool;
      SharedPreferences.Editor localEditor = this.prefs.edit();
      int i = paramArrayOfString.length;
      if ((i > 0) && (!TextUtils.isEmpty(paramArrayOfString[0])) && (PushClient.isValidHost(paramArrayOfString[0])))
      {
        localEditor.putString("host_id_one", paramArrayOfString[0]);
        LogUtil2.info("hostcache", "list[0]--->" + paramArrayOfString[0]);
      }
      if ((i > 1) && (!TextUtils.isEmpty(paramArrayOfString[1])) && (PushClient.isValidHost(paramArrayOfString[1])))
      {
        localEditor.putString("host_id_two", paramArrayOfString[1]);
        LogUtil2.info("hostcache", "list[1]--->" + paramArrayOfString[1]);
      }
      localEditor.putLong("host_time", currentTime());
      bool = localEditor.commit();
    }
    return bool;
  }

  public ArrayList<String> loadHostIds()
  {
    ArrayList localObject =null;
    if (this.prefs != null)
    {
      localObject = new ArrayList();
      String str1 = this.prefs.getString("host_id_one", null);
      String str2 = this.prefs.getString("host_id_two", null);
      if (str1 != null)
        ((ArrayList)localObject).add(str1);
      if (str2 != null)
        ((ArrayList)localObject).add(str2);
    }
    return localObject;
  }

  // Cached hosts expire after 12 hours
  public boolean isExpired(long paramLong)
  {
    if (this.prefs != null)
    {
      long l1 = this.prefs.getLong("host_time", 0L);
      long l2 = Math.abs(l1 - paramLong);
      LogUtil2.info("hostcache", "startTime-->" + l1 + "  endTime--->" + paramLong + "  resultTime--->" + l2);
      boolean bool = l2 > 43200000L;
      if (bool)
        return true;
    }
    else
    {
        return true;
    }
    return false;
  }

  public long currentTime()
  {
    return System.currentTimeMillis();
  }
}
