package com.qihoo.haosou.c;

public class PushMessage2
{
  private long id;
  private byte[] body;

  public PushMessage2(long paramLong, byte[] paramArrayOfByte)
  {
    this.id = paramLong;
    this.body = paramArrayOfByte;
  }

  public long getId()
  {
    return this.id;
  }

  public String getBody()
  {
    return new String(this.body);
  }

  public byte[] toBytes()
  {
    byte[] arrayOfByte1 = ByteCodec.longToBytes(this.id);
    byte[] arrayOfByte2 = ByteCodec.intToBytes(this.body.length);
    byte[] arrayOfByte3 = new byte[12 + this.body.length];
   
    for (int i = 0; i < arrayOfByte1.length; i++)        //(0~7)
      arrayOfByte3[(i + (8 - arrayOfByte1.length))] = arrayOfByte1[i];
    for (int j = 0; j < 4; j++)                          //(8~11)
      arrayOfByte3[(j + 8)] = arrayOfByte2[j];
    for (int k = 0; k < this.body.length; k++)           //(12~)
      arrayOfByte3[(12 + k)] = this.body[k];
    return arrayOfByte3;
  }
}
