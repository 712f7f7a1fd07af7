/*
 * connect must come first: it validates the host, closes any earlier socket and opens a new one
 * with a read timeout. It then builds the reader and writer and sends the login packet. readPacket
 * and sendAck use that reader and writer until close clears them. connect, sendAck and close share
 * the object lock, while readPacket is unsynchronized, so a blocked read does not stop a
 * concurrent ack or close.
 */
package com.qihoo.haosou.c;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP transport to the push server. connect opens the socket to the host ("host" or "host:port",
 * port 8090 when none is given) and sends a login packet carrying the session ("uid@appKey") and
 * the heartbeat interval. Packets then use the PacketReader/PacketWriter framing; an empty packet
 * of the same type acknowledges each packet read and serves as heartbeat.
 */
public class PushClient
{
  public static final int DEFAULT_PORT = 8090;
  private static final int CONNECT_TIMEOUT_MS = 15000;

  private final String session;
  private final int interval;
  /**
   * Set this before connect, because the reader and login packet take it then; sendAck reads it on
   * every call.
   */
  private short packetType = 3;
  private Socket socket;
  private PacketReader reader;
  private PacketWriter writer;

  public PushClient(String session, int intervalSec)
  {
    this.session = session;
    this.interval = intervalSec;
  }

  public void setPacketType(short type)
  {
    this.packetType = type;
  }

  public synchronized void connect(String host) throws Exception
  {
    if (!isValidHost(host))
      throw new IOException("Invalid push host: " + host);
    close();
    int colon = host.lastIndexOf(':');
    String name = colon < 0 ? host : host.substring(0, colon);
    // "host:9000" connects to host on port 9000, while "host" uses DEFAULT_PORT.
    int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(host.substring(colon + 1));
    // With interval 240, the read timeout set below is (240+60)*1000 = 300,000 ms. After that long
    // without data, a read throws SocketTimeoutException.
    Socket s = new Socket();
    s.connect(new InetSocketAddress(name, port), CONNECT_TIMEOUT_MS);
    // The server sends at least one packet per interval; a longer silence means the link is dead.
    s.setSoTimeout((this.interval + 60) * 1000);
    s.setKeepAlive(true);
    // The fields are set only after the connect succeeds, so a failed connect leaves the client
    // closed.
    this.socket = s;
    this.reader = new PacketReader(s.getInputStream(), this.packetType);
    this.writer = new PacketWriter(s.getOutputStream());
    PushPacket login = new PushPacket(this.packetType);
    login.putParam("session", this.session);
    login.putParam("interval", String.valueOf(this.interval));
    // The login goes out under the lock, before any ack can be sent on the new socket.
    this.writer.writePacket(login);
  }

  public PushPacket readPacket() throws IOException
  {
    // Copies the field first so that a concurrent close cannot null it mid-call. Closing the
    // socket makes a blocked read throw instead.
    PacketReader r = this.reader;
    if (r == null)
      throw new IOException("Push client is not connected.");
    return r.readPacket();
  }

  public synchronized void sendAck() throws Exception
  {
    if (this.writer == null)
      throw new IOException("Push client is not connected.");
    this.writer.writePacket(new PushPacket(this.packetType));
  }

  public synchronized void close() throws IOException
  {
    Socket s = this.socket;
    // The fields are cleared before the socket closes, so the client reads as disconnected even if
    // close throws.
    this.socket = null;
    this.reader = null;
    this.writer = null;
    if (s != null)
      s.close();
  }

  /** "host" or "host:port" with a port from 1 to 65535. */
  public static boolean isValidHost(String host)
  {
    if (host == null || host.trim().length() == 0 || host.contains(" "))
      return false;
    int colon = host.lastIndexOf(':');
    if (colon < 0)
      return true;
    // ":80" fails here, "host:" fails in parseInt, and "host:0" and "host:65536" fail the range
    // check.
    if (colon == 0)
      return false;
    try
    {
      int port = Integer.parseInt(host.substring(colon + 1));
      return port > 0 && port < 65536;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }
}
