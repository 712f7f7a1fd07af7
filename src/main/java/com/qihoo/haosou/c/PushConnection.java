/*
 * Owns one PushClient for a session. Once started, a background thread loops reading packets,
 * acknowledges each one and hands non-empty message lists to a callback. stop() raises a
 * generation counter and closes the client. The thread compares the counter with its starting
 * value, so it leaves the loop and drops the errors caused by the close. After stop the client is
 * null, and PushService2 builds a new instance for every connect.
 */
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

  public PushConnection(String session, int intervalSec)
  {
    this.sessionId = session;
    this.running = Boolean.valueOf(false);
    this.generation = Integer.valueOf(0);
    this.interval = Integer.valueOf(intervalSec);
    this.client = new PushClient(this.sessionId, this.interval.intValue());
  }

  public PushConnection(String session, int intervalSec, int packetType)
  {
    this(session, intervalSec);
    this.client.setPacketType((short)packetType);
  }
  /**
   * running is set before connecting and cleared if connect throws; the exception still reaches
   * the caller.
   */
  public void connect(String host) throws Exception {
    this.running = Boolean.valueOf(true);
    try {
      this.client.connect(host); 
    } catch (Exception e) {
      this.running = Boolean.valueOf(false); 
      throw e;
    }
  }
  public void start(final PushCallback callback){
    this.thread = new Thread(new Runnable(){
    	@Override
    	public void run(){
    		// stop() bumps the generation, which ends this loop
    		int startGeneration=PushConnection.this.generation.intValue();
    		try{
    			while (startGeneration==PushConnection.this.generation.intValue()){
    				List messages=PushConnection.this.client.readPacket().getMessages();
    				// An ack goes out for every packet, empty or not, and always before the
    				// callback runs.
    				if (messages.isEmpty()){
    					PushConnection.this.client.sendAck();
    				}
    				else {
    					PushConnection.this.client.sendAck();
        		        callback.onMessage(PushConnection.this.sessionId, messages);  					
    				}
    				
    			}					
    		}
    		catch (Exception e){
    			// A failure while the generation is still current is reported once: running is
    			// cleared, one more ack is tried, and onError receives the original exception.
    			if (startGeneration!=PushConnection.this.generation.intValue()){
    				return;
    			}
    			PushConnection.this.running=Boolean.valueOf(false);
    			try {
    				PushConnection.this.client.sendAck();
    			}
    			catch (Exception ackError) {
    				ackError.printStackTrace();
    			}
    			callback.onError(e);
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
	  catch (IOException e){
		  e.printStackTrace();
	  }
	  this.client=null;
  }
  @Override
  public void onError(Throwable error) {
	  
  }
  @Override
  public void onMessage(String session,List<PushMessage2> messages){
	  
  }
}
