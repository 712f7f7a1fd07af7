package com.qihoo.haosou.c;

import java.io.IOException;
import java.io.OutputStream;

public class PacketWriter
{
  private OutputStream output;

  public PacketWriter(OutputStream paramOutputStream)
  {
    this.output = paramOutputStream;
  }

  public void writePacket(PushPacket paramPushPacket)
    throws IOException
  {
    this.output.write(paramPushPacket.toBytes());
  }
}
