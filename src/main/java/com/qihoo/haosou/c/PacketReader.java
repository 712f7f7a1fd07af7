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

  public PacketReader(InputStream paramInputStream, short paramShort)
  {
    this.input = new DataInputStream(paramInputStream);
    this.packetType = paramShort;
  }

  public PushPacket readPacket()
    throws IOException
  {
    byte[] arrayOfByte1 = new byte[8];
    try
    {
      this.input.readFully(arrayOfByte1);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      throw localIOException;
    }
    StringBuilder localStringBuilder = new StringBuilder();
    byte[] arrayOfByte2 = arrayOfByte1;
    int i = arrayOfByte2.length;
    for (int j = 0; j < i; j++)
    {
      byte b = arrayOfByte2[j];
      localStringBuilder.append(b + " ");
    }
    
    LogUtil2.debug("inputStream read", localStringBuilder.toString());

    short s1 = ByteCodec.readShort(arrayOfByte1, 0);
    short s2 = ByteCodec.readShort(arrayOfByte1, 2);
    int k = ByteCodec.readInt(arrayOfByte1, 4);
    LogUtil2.error("MessageInputStream ", "MessageInputStream version ==" + s1 + "   " + s2 + "  " + k);

    // Reject payloads larger than 1 MiB
    if ((s2 < 0) || (k < 0) || (s2 + k > 1048576))
    {
      this.input.close();
      throw new IOException("Unexpected messages received from server.");
    }
    PushPacket localPushPacket = new PushPacket(this.packetType);
    if (s2 + k > 0)
    {
      byte[] arrayOfByte3 = new byte[s2 + k];
      this.input.readFully(arrayOfByte3);
      if (s2 > 0)
      {
        String str1 = new String(arrayOfByte3, 0, s2, Charset.defaultCharset());
        LogUtil2.error("MessageInputStream ", "MessageInputStream version ==  " + str1);
        String[] arrayOfString1 = str1.split("\n");
        for (int i2 = 0; i2 < arrayOfString1.length; i2++)
        {
          String[] arrayOfString2 = arrayOfString1[i2].split(":");
          localPushPacket.putParam(arrayOfString2[0], arrayOfString2[1]);
        }
      }
      if (k <= 0)return localPushPacket;
      
      int m = s2;
      while (m < s2 + k)
      {
        if (s2 + k - m < 12)
          throw new IOException("Unexpected messages received from server.");
        long l = ByteCodec.readLong(arrayOfByte3, m);
        int n = m + 8;
        int i1 = ByteCodec.readInt(arrayOfByte3, n);
        n += 4;
        if ((i1 < 0) || (i1 > s2 + k - n))
          throw new IOException("Unexpected messages received from server.");
        byte[] arrayOfByte4 = new byte[i1];
        if (i1 > 0)
          for (int i3 = 0; i3 < i1; i3++)
            arrayOfByte4[i3] = arrayOfByte3[(n + i3)];
        n += i1;
        localPushPacket.addMessage(new PushMessage2(l, arrayOfByte4));
        m = n;
      }
    }
    return localPushPacket;
  }
}
