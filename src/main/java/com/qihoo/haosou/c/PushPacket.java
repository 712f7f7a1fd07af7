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

  public PushPacket(short paramShort)
  {
    this.type = paramShort;
    this.params = new HashMap<String, String>();
    this.messages = new ArrayList<PushMessage2>();
  }

  public PushPacket()
  {
    this.type = 3;
    this.params = new HashMap<String, String>();
    this.messages = new ArrayList<PushMessage2>();
  }

  public void putParam(String paramString1, String paramString2)
  {
    this.params.put(paramString1, paramString2);
  }

  protected void addMessage(PushMessage2 paramPushMessage)
  {
    this.messages.add(paramPushMessage);
  }

  public List<PushMessage2> getMessages()
  {
    return this.messages;
  }

  // Layout: type (2 bytes), params length (2), messages length (4), params, messages
  public byte[] toBytes()
  {
    byte[] arrayOfByte1 = encodeParams();
    byte[] arrayOfByte2 = encodeMessages();
    byte[] arrayOfByte3 = new byte[8 + arrayOfByte1.length + arrayOfByte2.length];
    byte[] arrayOfByte4 = ByteCodec.shortToBytes(this.type);
    for (int i = 0; i < 2; i++)
      arrayOfByte3[(0 + i)] = arrayOfByte4[i];
    byte[] arrayOfByte5 = ByteCodec.shortToBytes((short)arrayOfByte1.length);
    for (int j = 0; j < 2; j++)
      arrayOfByte3[(j + 2)] = arrayOfByte5[j];
    byte[] arrayOfByte6 = ByteCodec.intToBytes(arrayOfByte2.length);
    for (int k = 0; k < 4; k++)
      arrayOfByte3[(k + 4)] = arrayOfByte6[k];
    int i1;
    for (int m = 8; ; m++)
    {
      i1 = arrayOfByte1.length;
      if (m - 8 >= i1)
        break;
      arrayOfByte3[m] = arrayOfByte1[(m - 8)];
    }
    for (int i2 = i1 + 8; ; i2++)
    {
      int i3 = arrayOfByte2.length;
      if (i2 - (i1 + 8) >= i3)
        break;
      arrayOfByte3[i2] = arrayOfByte2[(i2 - (i1 + 8))];
    }
    int i4 = arrayOfByte2.length + (i1 + 8);
    if (arrayOfByte3.length > 0)
    {
      int i5 = arrayOfByte3.length;
      for (int i6 = 0; i6 < i5; i6++)
      {
        byte b = arrayOfByte3[i6];
        System.out.print(b + " ");
      }
    }
    return arrayOfByte3;
  }

  private byte[] encodeParams()
  {
    Object localObject = "";
    Iterator<String> localIterator = this.params.keySet().iterator();
    while (true)
    {
      if (!localIterator.hasNext())
      {
        if (localObject == "")
          return new byte[0];
        return ((String)localObject).getBytes();
      }
      String str = (String)localIterator.next();
      if (localObject != "")
        localObject = localObject + "\n";
      localObject = localObject + str + ":" + (String)this.params.get(str);
    }
  }

  private byte[] encodeMessages()
  {
    int i = 0;
    for (int j = 0; j < this.messages.size(); j++)
      i += ((PushMessage2)this.messages.get(j)).toBytes().length;
    byte[] arrayOfByte = new byte[i];
    int k = 0;
    for (int m = 0; m < this.messages.size(); m++)
      for (int n = 0; n < ((PushMessage2)this.messages.get(m)).toBytes().length; n++)
      {
        arrayOfByte[k] = ((PushMessage2)this.messages.get(m)).toBytes()[n];
        k++;
      }
    return arrayOfByte;
  }
}
