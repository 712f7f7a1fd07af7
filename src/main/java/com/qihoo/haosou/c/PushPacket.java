/*
 * Builds and serializes a packet made of a short type, string parameters and an ordered list of
 * PushMessage2 records. toBytes encodes the params and messages first, because their sizes go into
 * the header, and then copies header, params and messages into one array. PacketReader fills
 * received packets through putParam and addMessage, and PacketWriter sends packets through
 * toBytes.
 */
package com.qihoo.haosou.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushPacket
{
  private short type;
  private Map<String, String> params;
  private List<PushMessage2> messages;

  public PushPacket(short type)
  {
    this.type = type;
    this.params = new HashMap<String, String>();
    this.messages = new ArrayList<PushMessage2>();
  }

  public PushPacket()
  {
    this.type = 3;
    this.params = new HashMap<String, String>();
    this.messages = new ArrayList<PushMessage2>();
  }

  public void putParam(String key, String value)
  {
    this.params.put(key, value);
  }

  protected void addMessage(PushMessage2 message)
  {
    this.messages.add(message);
  }

  public List<PushMessage2> getMessages()
  {
    return this.messages;
  }

  // Layout: type (2 bytes), params length (2), messages length (4), params, messages
  public byte[] toBytes()
  {
    byte[] paramBytes = encodeParams();
    byte[] messageBytes = encodeMessages();
    // For params {a=1} and one message with a 2-byte body, the array is 8 + 3 + 14 = 25 bytes.
    byte[] packet = new byte[8 + paramBytes.length + messageBytes.length];
    byte[] typeBytes = ByteCodec.shortToBytes(this.type);
    for (int i = 0; i < 2; i++)
      packet[(0 + i)] = typeBytes[i];
    byte[] paramsLengthBytes = ByteCodec.shortToBytes((short)paramBytes.length);
    for (int j = 0; j < 2; j++)
      packet[(j + 2)] = paramsLengthBytes[j];
    byte[] messagesLengthBytes = ByteCodec.intToBytes(messageBytes.length);
    for (int k = 0; k < 4; k++)
      packet[(k + 4)] = messagesLengthBytes[k];
    int paramsLength;
    for (int m = 8; ; m++)
    {
      paramsLength = paramBytes.length;
      if (m - 8 >= paramsLength)
        break;
      packet[m] = paramBytes[(m - 8)];
    }
    for (int i2 = paramsLength + 8; ; i2++)
    {
      int messagesLength = messageBytes.length;
      if (i2 - (paramsLength + 8) >= messagesLength)
        break;
      packet[i2] = messageBytes[(i2 - (paramsLength + 8))];
    }
    // Every serialized packet is also echoed byte by byte, as signed decimals, to standard output.
    if (packet.length > 0)
    {
      int packetLength = packet.length;
      for (int n = 0; n < packetLength; n++)
      {
        byte b = packet[n];
        System.out.print(b + " ");
      }
    }
    return packet;
  }

  private byte[] encodeParams()
  {
    // The identity test against the empty literal means "nothing appended yet". text starts as
    // that literal, and each concatenation makes a new string that is never empty because it
    // contains a colon. HashMap iteration sets the parameter order, and a null value is written as
    // the text null.
    Object text = "";
    Iterator<String> it = this.params.keySet().iterator();
    while (true)
    {
      if (!it.hasNext())
      {
        if (text == "")
          return new byte[0];
        return ((String)text).getBytes();
      }
      String key = it.next();
      if (text != "")
        text = text + "\n";
      text = text + key + ":" + this.params.get(key);
    }
  }

  private byte[] encodeMessages()
  {
    // Sizes the output from each message's toBytes, then copies the records back to back in list
    // order.
    int totalLength = 0;
    for (int j = 0; j < this.messages.size(); j++)
      totalLength += this.messages.get(j).toBytes().length;
    byte[] bytes = new byte[totalLength];
    int pos = 0;
    for (int m = 0; m < this.messages.size(); m++)
      for (int n = 0; n < this.messages.get(m).toBytes().length; n++)
      {
        bytes[pos] = this.messages.get(m).toBytes()[n];
        pos++;
      }
    return bytes;
  }
}
