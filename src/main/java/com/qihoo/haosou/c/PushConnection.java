package com.qihoo.haosou.c;

import java.io.IOException;
import java.util.List;

public class PushConnection implements PushCallback
{
  private String sessionId;
  private volatile Integer generation;
  private PushClient client;
  private Thread thread;
  private Boolean running;
  private Integer interval;

  public PushConnection(String paramString, int paramInt)
  {
    this.sessionId = paramString;
    this.running = Boolean.valueOf(false);
    this.generation = Integer.valueOf(0);
    this.interval = Integer.valueOf(paramInt);
    this.client = new PushClient(this.sessionId, this.interval.intValue());
  }

  public PushConnection(String paramString, int paramInt1, int paramInt2)
  {
    this(paramString, paramInt1);
    this.client.setPacketType((short)paramInt2);
  }
  public void send(String paramString) throws Exception {
    this.running = Boolean.valueOf(true);
    try {
      this.client.connect(paramString); 
    } catch (Exception localException) {
      this.running = Boolean.valueOf(false); 
      throw localException;
    }
  }
  public void start(final PushCallback callback){
    this.thread = new Thread(new Runnable(){
    	@Override
    	public void run(){
    		// stop() bumps the generation, which ends this loop
    		int i=PushConnection.this.generation.intValue();
    		try{
    			while (i==PushConnection.this.generation.intValue()){
    				List localList=PushConnection.this.client.readPacket().getMessages();
    				if (localList.isEmpty()){
    					PushConnection.this.client.sendAck();
    				}
    				else {
    					PushConnection.this.client.sendAck();
        		        callback.onMessage(PushConnection.this.sessionId, localList);  					
    				}
    				
    			}					
    		}
    		catch (Exception localException){
    			if (i!=PushConnection.this.generation.intValue()){
    				return;
    			}
    			PushConnection.this.running=Boolean.valueOf(false);
    			try {
    				PushConnection.this.client.sendAck();
    			}
    			catch (Exception localException1) {
    				localException1.printStackTrace();
    			}
    			callback.onError(localException);
    		}
    	}
    });
    this.thread.start();
  }  
  public void stop(){
	  this.generation=Integer.valueOf(1+this.generation.intValue());
	  try {
		  this.client.close();
	  }
	  catch (IOException localIOException){
		  localIOException.printStackTrace();
	  }
	  this.client=null;
  }
  @Override
  public void onError(Throwable paramThrowable) {
	  
  }
  @Override
  public void onMessage(String paramString,List<PushMessage2> paramList){
	  
  }
}
