/*
 * Writes a PushPacket's serialized bytes to the stream in a single write call, with no flush.
 */
package com.qihoo.haosou.c;

import java.io.IOException;
import java.io.OutputStream;

public class PacketWriter
{
  private OutputStream output;

  public PacketWriter(OutputStream out)
  {
    this.output = out;
  }

  public void writePacket(PushPacket packet)
    throws IOException
  {
    this.output.write(packet.toBytes());
  }
}
