/*
 * Reads one framed packet per call and turns it into a PushPacket. A frame is an 8-byte big-endian
 * header (a short type, a short params length and an int messages length), then the params text,
 * then the message records. The header type is only logged; the packet always carries the
 * constructor's type. A malformed frame ends in an IOException, and a bad header also closes the
 * stream.
 */
package com.qihoo.haosou.c;

import android.annotation.SuppressLint;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

@SuppressLint({"NewApi"})
public class PacketReader
{
  private DataInputStream input;
  private short packetType;

  public PacketReader(InputStream in, short packetType)
  {
    this.input = new DataInputStream(in);
    this.packetType = packetType;
  }

  public PushPacket readPacket()
    throws IOException
  {
    byte[] header = new byte[8];
    try
    {
      // readFully blocks until all 8 bytes arrive and throws EOFException if the stream ends
      // first. The error is printed and rethrown.
      this.input.readFully(header);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      throw e;
    }
    StringBuilder headerText = new StringBuilder();
    int headerLength = header.length;
    for (int j = 0; j < headerLength; j++)
    {
      byte b = header[j];
      headerText.append(b + " ");
    }
    
    LogUtil2.debug("inputStream read", headerText.toString());

    short type = ByteCodec.readShort(header, 0);
    short paramsLength = ByteCodec.readShort(header, 2);
    int messagesLength = ByteCodec.readInt(header, 4);
    LogUtil2.error("MessageInputStream ", "MessageInputStream version ==" + type + "   " + paramsLength + "  " + messagesLength);

    // Reject payloads larger than 1 MiB
    if ((paramsLength < 0) || (messagesLength < 0) || (paramsLength + messagesLength > 1048576))
    {
      this.input.close();
      throw new IOException("Unexpected messages received from server.");
    }
    PushPacket packet = new PushPacket(this.packetType);
    if (paramsLength + messagesLength > 0)
    {
      byte[] payload = new byte[paramsLength + messagesLength];
      this.input.readFully(payload);
      if (paramsLength > 0)
      {
        String paramsText = new String(payload, 0, paramsLength, Charset.defaultCharset());
        LogUtil2.error("MessageInputStream ", "MessageInputStream version ==  " + paramsText);
        // Params are newline-separated key:value lines. "a:1\nb:2" yields a=1 and b=2, and any
        // text after a second colon is dropped.
        String[] lines = paramsText.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
          String[] keyValue = lines[i].split(":");
          packet.putParam(keyValue[0], keyValue[1]);
        }
      }
      if (messagesLength <= 0)return packet;
      
      int offset = paramsLength;
      while (offset < paramsLength + messagesLength)
      {
        // A record is an 8-byte id, a 4-byte body length and the body. With 15 message bytes, one
        // record with a 3-byte body fits exactly, while fewer than 12 remaining bytes cannot hold
        // a record header.
        if (paramsLength + messagesLength - offset < 12)
          throw new IOException("Unexpected messages received from server.");
        long id = ByteCodec.readLong(payload, offset);
        int pos = offset + 8;
        int bodyLength = ByteCodec.readInt(payload, pos);
        pos += 4;
        if ((bodyLength < 0) || (bodyLength > paramsLength + messagesLength - pos))
          throw new IOException("Unexpected messages received from server.");
        byte[] body = new byte[bodyLength];
        if (bodyLength > 0)
          for (int j = 0; j < bodyLength; j++)
            body[j] = payload[(pos + j)];
        pos += bodyLength;
        packet.addMessage(new PushMessage2(id, body));
        offset = pos;
      }
    }
    return packet;
  }
}
