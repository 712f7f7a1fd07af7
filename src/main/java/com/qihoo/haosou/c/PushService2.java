package com.qihoo.haosou.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class PushService2 implements PushCallback
{
  private String userId = "";
  private String appKey = "";
  private String authToken = "";
  public boolean connected = false;
  public PushServiceListener listener = null;
  private boolean closed = false;
  private PushConnection connection = null;
  private int reconnectAttempts = 0;
  private final int handlerWhat = 1;
  private Context context;
  
  @SuppressLint({"HandlerLeak"})
  private final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message paramMessage)
    {
      super.handleMessage(paramMessage);
      if (paramMessage.what == 1)
      {
        PushService2 localPushService = PushService2.this;
        int i = 1 + localPushService.reconnectAttempts;
        localPushService.reconnectAttempts = i;
        LogUtil2.error("MService", "reconnect: " + i);
        if (!PushService2.this.closed)
          PushService2.this.connectStored();
      }
    }
  };

  public PushService2(Context context, PushServiceListener paramPushServiceListener)
  {
    this.context = context;
    this.listener = paramPushServiceListener;
    LogUtil2.debug("MService", "PushService constructor");
  }

  public boolean connectStored()
  {
    return connect(this.userId, this.appKey, this.authToken);
  }

  private boolean isConnectedTo(String paramString1, String paramString2, String paramString3)
  {
    return (this.connected) && (this.userId.equalsIgnoreCase(paramString1)) && (this.appKey.equalsIgnoreCase(paramString2)) && (this.authToken.equalsIgnoreCase(paramString3));
  }

  public boolean connect(String paramString1, String paramString2, String paramString3)
  {
    if ((TextUtils.isEmpty(paramString1)) || (TextUtils.isEmpty(paramString2)) || (TextUtils.isEmpty(paramString3)))
      return false;
    if (isConnectedTo(paramString1, paramString2, paramString3))
    {
      LogUtil2.error("MService", "has connect to server,don't reconnct!");
      return true;
    }
    this.userId = paramString1;
    this.appKey = paramString2;
    this.authToken = paramString3;
    closeConnection();
    this.connection = new PushConnection(this.userId + "@" + this.appKey, 300, 3);
    new ConnectTask().execute(new String[0]);
    this.closed = false;
    return true;
  }

  public void close()
  {
    this.closed = true;
    closeConnection();
  }

  private void closeConnection()
  {
    if (this.connection == null)
      return;
    this.connection.stop();
    this.connection = null;
    this.connected = false;
  }

  // Backoff of 30 s, 60 s, then 5 min for every further attempt
  private void scheduleReconnect()
  {
    Message localMessage = this.handler.obtainMessage();
    localMessage.what = 1;
    int i;
    if (this.reconnectAttempts <= 2)
      i = this.reconnectAttempts;
    else
      i = 2;
    long l = new long[] { 30000L, 60000L, 300000L }[i];
    this.handler.sendMessageDelayed(localMessage, l);
  }

  @Override
  public void onError(Throwable paramThrowable)
  {
    LogUtil2.error("MService", "onConnectionLost");
    this.connected = false;
    scheduleReconnect();
  }

  @Override
  public void onMessage(String paramString, List<PushMessage2> paramList)
  {
    LogUtil2.debug("MService", "onMessageArrived");
    LogUtil2.info("MService", "userId: " + paramString);
    Iterator<PushMessage2> it = paramList.iterator();
    while (it.hasNext())
    {
      PushMessage2 localPushMessage = (PushMessage2)it.next();
      if (this.listener != null)
      {
        long l = localPushMessage.getId();
        this.listener.onMessage(l, localPushMessage.getBody());
      }
      LogUtil2.info("MService", "message id: " + localPushMessage.getId() + "   message body: " + localPushMessage.getBody());
    }
  }

  public class ConnectTask extends AsyncTask
  {
    public ConnectTask()
    {
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObject)
    {
      return connectInBackground((String[])paramArrayOfObject);
    }

    @Override
    protected void onPostExecute(Object paramObject)
    {
      onConnectResult((Boolean)paramObject);
    }

    protected Boolean connectInBackground(String[] paramArrayOfString)
    {
      if (PushService2.this.connection == null)
      {
        LogUtil2.error("MService", "Initial error!");
        return Boolean.valueOf(false);
      }
      try
      {
        PushService2.this.connection.send(PushService2.this.authToken);
        LogUtil2.debug("MService", "Initial ok!");
      }
      catch (Exception localException)
      {
        LogUtil2.error("MService", "Connect Error");
        return Boolean.valueOf(false);
      }
      return Boolean.valueOf(true);
    }

    protected void onConnectResult(Boolean paramBoolean)
    {
      super.onPostExecute(paramBoolean);
      LogUtil2.info("MService", "PushService post");
      if (!paramBoolean.booleanValue())
      {
        LogUtil2.info("MService", "PushService connect to service unsuccessfully");
        PushService2.this.scheduleReconnect();
      }
      else
      {
        LogUtil2.info("MService", "PushService connect to service successfully");
        PushService2.this.reconnectAttempts = 0;
        if (PushService2.this.connection != null)
          PushService2.this.connection.start(PushService2.this);
        PushService2.this.connected = true;
        if (PushService2.this.listener != null)
          PushService2.this.listener.onConnected();
      }
    }
  }

  public static abstract interface PushServiceListener
  {
    public abstract void onMessage(long paramLong, String paramString);

    public abstract void onConnected();
  }
}
