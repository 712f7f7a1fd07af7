/*
 * Holds one push message as a long id and raw body bytes. It serializes as an 8-byte big-endian
 * id, a 4-byte body length and then the body, the layout PacketReader parses.
 */
package com.qihoo.haosou.c;

public class PushMessage2
{
  private long id;
  private byte[] body;

  public PushMessage2(long id, byte[] body)
  {
    this.id = id;
    this.body = body;
  }

  public long getId()
  {
    return this.id;
  }

  public String getBody()
  {
    // Decodes the body with the platform default charset.
    return new String(this.body);
  }

  public byte[] toBytes()
  {
    byte[] idBytes = ByteCodec.longToBytes(this.id);
    byte[] lengthBytes = ByteCodec.intToBytes(this.body.length);
    byte[] bytes = new byte[12 + this.body.length];
   
    for (int i = 0; i < idBytes.length; i++)        //(0~7)
      bytes[(i + (8 - idBytes.length))] = idBytes[i];
    for (int j = 0; j < 4; j++)                          //(8~11)
      bytes[(j + 8)] = lengthBytes[j];
    for (int k = 0; k < this.body.length; k++)           //(12~)
      bytes[(12 + k)] = this.body[k];
    return bytes;
  }
}
