/*
 * Stores up to two host strings and the time they were saved in SharedPreferences, behind one
 * lazily created instance. saveHostIds writes the entries that pass validation plus a timestamp,
 * loadHostIds reads them back in slot order, and isExpired compares that timestamp with a given
 * time. A null prefs field means no storage: nothing is saved, the load returns null and the cache
 * counts as expired.
 */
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

  /**
   * Only indexes 0 and 1 are looked at. An entry that fails the checks leaves the old value in its
   * slot, yet host_time is still refreshed. The result is whether commit succeeded.
   */
  public boolean saveHostIds(String[] hosts)
  {
    boolean saved = false;
    if ((this.prefs != null) && (hosts != null))
    {
      if (hosts.length == 0)
        return saved;
      SharedPreferences.Editor editor = this.prefs.edit();
      int count = hosts.length;
      if ((count > 0) && (!TextUtils.isEmpty(hosts[0])) && (PushClient.isValidHost(hosts[0])))
      {
        editor.putString("host_id_one", hosts[0]);
        LogUtil2.info("hostcache", "list[0]--->" + hosts[0]);
      }
      if ((count > 1) && (!TextUtils.isEmpty(hosts[1])) && (PushClient.isValidHost(hosts[1])))
      {
        editor.putString("host_id_two", hosts[1]);
        LogUtil2.info("hostcache", "list[1]--->" + hosts[1]);
      }
      editor.putLong("host_time", currentTime());
      saved = editor.commit();
    }
    return saved;
  }

  public ArrayList<String> loadHostIds()
  {
    ArrayList hosts =null;
    if (this.prefs != null)
    {
      hosts = new ArrayList();
      String first = this.prefs.getString("host_id_one", null);
      String second = this.prefs.getString("host_id_two", null);
      if (first != null)
        hosts.add(first);
      if (second != null)
        hosts.add(second);
    }
    return hosts;
  }

  // Cached hosts expire after 12 hours
  public boolean isExpired(long now)
  {
    if (this.prefs != null)
    {
      long savedTime = this.prefs.getLong("host_time", 0L);
      // Math.abs makes a saved time that lies ahead of now count as well, so a time 13 hours in
      // the future also expires. A missing host_time reads as 0, which makes the elapsed time
      // huge.
      long elapsed = Math.abs(savedTime - now);
      LogUtil2.info("hostcache", "startTime-->" + savedTime + "  endTime--->" + now + "  resultTime--->" + elapsed);
      if (elapsed > 43200000L)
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
