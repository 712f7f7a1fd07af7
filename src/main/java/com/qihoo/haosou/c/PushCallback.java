package com.qihoo.haosou.c;

import java.util.List;

public abstract interface PushCallback
{
  public abstract void onError(Throwable paramThrowable);

  public abstract void onMessage(String paramString, List<PushMessage2> paramList);
}
