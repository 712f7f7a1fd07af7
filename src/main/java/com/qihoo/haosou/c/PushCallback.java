/*
 * Callback for message batches tagged with a session string, or for the error that ended reading.
 */
package com.qihoo.haosou.c;

import java.util.List;

public abstract interface PushCallback
{
  public abstract void onError(Throwable error);

  public abstract void onMessage(String session, List<PushMessage2> messages);
}
