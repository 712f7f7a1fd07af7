/*
 * Converts short, int and long values to and from their big-endian byte forms. The read methods
 * copy bytes one at a time into a fresh ByteBuffer and decode them at index 0. The write methods
 * encode into a fresh buffer and return its whole backing array, so flip() does not change the
 * result. PushPacket, PushMessage2 and PacketReader use these for every numeric field on the wire.
 */
package com.qihoo.haosou.c;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteCodec
{
  /**
   * Both offset and offset + 1 must lie inside the array, or an ArrayIndexOutOfBoundsException is
   * thrown. Bytes {0x01, 0x02} give 258, and {0xFF, 0xFF} give -1 because the result is signed.
   */
  public static short readShort(byte[] bytes, int offset)
  {
    ByteBuffer buffer = ByteBuffer.allocate(2);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.put(bytes[offset]);
    buffer.put(bytes[(offset + 1)]);
    return buffer.getShort(0);
  }

  public static long readLong(byte[] bytes, int offset)
  {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.put(bytes[offset]);
    buffer.put(bytes[(offset + 1)]);
    buffer.put(bytes[(offset + 2)]);
    buffer.put(bytes[(offset + 3)]);
    buffer.put(bytes[(offset + 4)]);
    buffer.put(bytes[(offset + 5)]);
    buffer.put(bytes[(offset + 6)]);
    buffer.put(bytes[(offset + 7)]);
    return buffer.getLong(0);
  }

  public static int readInt(byte[] bytes, int offset)
  {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.put(bytes[offset]);
    buffer.put(bytes[(offset + 1)]);
    buffer.put(bytes[(offset + 2)]);
    buffer.put(bytes[(offset + 3)]);
    return buffer.getInt(0);
  }

  public static byte[] shortToBytes(short value)
  {
    ByteBuffer buffer = ByteBuffer.allocate(2);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putShort(value);
    buffer.flip();
    return buffer.array();
  }

  public static byte[] intToBytes(int value)
  {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putInt(value);
    buffer.flip();
    return buffer.array();
  }

  public static byte[] longToBytes(long value)
  {
    ByteBuffer buffer = ByteBuffer.allocate(8);
    buffer.order(ByteOrder.BIG_ENDIAN);
    buffer.putLong(value);
    buffer.flip();
    return buffer.array();
  }
}
