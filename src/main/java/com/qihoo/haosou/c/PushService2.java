/*
 * Keeps one push connection alive for a user and app key pair and passes arriving messages to a
 * listener. connect closes any old connection, builds a PushConnection and connects it on an
 * AsyncTask, and on success the reader thread is started. After a failure or onError, a delayed
 * Handler message calls connectStored again, until close() sets closed. The Handler takes no
 * Looper argument, so the service must be created on a thread that has a Looper.
 */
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
  private String host = "";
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
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (msg.what == handlerWhat)
      {
        PushService2 service = PushService2.this;
        // The count rises before reconnecting, so the next failure picks a longer delay. A message
        // still queued after close() arrives but does nothing.
        int attempts = 1 + service.reconnectAttempts;
        service.reconnectAttempts = attempts;
        LogUtil2.error("MService", "reconnect: " + attempts);
        if (!PushService2.this.closed)
          PushService2.this.connectStored();
      }
    }
  };

  public PushService2(Context context, PushServiceListener listener)
  {
    this.context = context;
    this.listener = listener;
    LogUtil2.debug("MService", "PushService constructor");
  }

  public boolean connectStored()
  {
    // Reuses the last accepted arguments. Before any accepted connect they are empty, so this
    // returns false.
    return connect(this.userId, this.appKey, this.host);
  }

  private boolean isConnectedTo(String userId, String appKey, String host)
  {
    // The match is case-insensitive and counts only while connected is true, so a lost connection
    // with the same arguments is rebuilt.
    return (this.connected) && (this.userId.equalsIgnoreCase(userId)) && (this.appKey.equalsIgnoreCase(appKey)) && (this.host.equalsIgnoreCase(host));
  }

  public boolean connect(String userId, String appKey, String host)
  {
    if ((TextUtils.isEmpty(userId)) || (TextUtils.isEmpty(appKey)) || (TextUtils.isEmpty(host)))
      return false;
    if (isConnectedTo(userId, appKey, host))
    {
      LogUtil2.error("MService", "has connect to server,don't reconnct!");
      return true;
    }
    this.userId = userId;
    this.appKey = appKey;
    this.host = host;
    closeConnection();
    // The session is userId@appKey, with an interval of 300 and packet type 3. The true result
    // means the task was queued, not that the connection succeeded.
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
    Message msg = this.handler.obtainMessage();
    msg.what = handlerWhat;
    int backoffStep;
    if (this.reconnectAttempts <= 2)
      backoffStep = this.reconnectAttempts;
    else
      backoffStep = 2;
    // The attempt count picks the delay, capped at index 2. The first failure waits 30 s; the
    // handler then counts 1, so the next failure waits 60 s; from count 2 on every wait is 5 min,
    // until a success resets the count to 0.
    long delayMs = new long[] { 30000L, 60000L, 300000L }[backoffStep];
    this.handler.sendMessageDelayed(msg, delayMs);
  }

  @Override
  public void onError(Throwable error)
  {
    // Called on the connection's reader thread; the delayed message moves the reconnect onto the
    // Handler's Looper thread.
    LogUtil2.error("MService", "onConnectionLost");
    this.connected = false;
    scheduleReconnect();
  }

  /**
   * Called on the reader thread, so the listener also runs there, once per message in list order.
   */
  @Override
  public void onMessage(String session, List<PushMessage2> messages)
  {
    LogUtil2.debug("MService", "onMessageArrived");
    LogUtil2.info("MService", "userId: " + session);
    Iterator<PushMessage2> it = messages.iterator();
    while (it.hasNext())
    {
      PushMessage2 message = it.next();
      if (this.listener != null)
      {
        this.listener.onMessage(message.getId(), message.getBody());
      }
      LogUtil2.info("MService", "message id: " + message.getId() + "   message body: " + message.getBody());
    }
  }

  public class ConnectTask extends AsyncTask
  {
    public ConnectTask()
    {
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
      return connectInBackground((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
      onConnectResult((Boolean)result);
    }

    /**
     * Runs on the AsyncTask worker thread. A null connection, as after close(), or any connect
     * exception yields false.
     */
    protected Boolean connectInBackground(String[] params)
    {
      if (PushService2.this.connection == null)
      {
        LogUtil2.error("MService", "Initial error!");
        return Boolean.valueOf(false);
      }
      try
      {
        PushService2.this.connection.connect(PushService2.this.host);
        LogUtil2.debug("MService", "Initial ok!");
      }
      catch (Exception e)
      {
        LogUtil2.error("MService", "Connect Error");
        return Boolean.valueOf(false);
      }
      return Boolean.valueOf(true);
    }

    /**
     * Runs on the main thread. close() may clear connection while the task runs, hence the null
     * check before the reader thread starts.
     */
    protected void onConnectResult(Boolean success)
    {
      super.onPostExecute(success);
      LogUtil2.info("MService", "PushService post");
      if (!success.booleanValue())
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
    public abstract void onMessage(long id, String body);

    public abstract void onConnected();
  }
}
