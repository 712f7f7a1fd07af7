package com.qihoo.haosou.c;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteCodec
{
  public static short readShort(byte[] paramArrayOfByte, int paramInt)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(2);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.put(paramArrayOfByte[paramInt]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 1)]);
    return localByteBuffer.getShort(0);
  }

  public static long readLong(byte[] paramArrayOfByte, int paramInt)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(8);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.put(paramArrayOfByte[paramInt]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 1)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 2)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 3)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 4)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 5)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 6)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 7)]);
    return localByteBuffer.getLong(0);
  }

  public static int readInt(byte[] paramArrayOfByte, int paramInt)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(4);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.put(paramArrayOfByte[paramInt]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 1)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 2)]);
    localByteBuffer.put(paramArrayOfByte[(paramInt + 3)]);
    return localByteBuffer.getInt(0);
  }

  public static byte[] shortToBytes(short paramShort)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(2);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.putShort(paramShort);
    localByteBuffer.flip();
    return localByteBuffer.array();
  }

  public static byte[] intToBytes(int paramInt)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(4);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.putInt(paramInt);
    localByteBuffer.flip();
    return localByteBuffer.array();
  }

  public static byte[] longToBytes(long paramLong)
  {
    ByteBuffer localByteBuffer = ByteBuffer.allocate(8);
    localByteBuffer.order(ByteOrder.BIG_ENDIAN);
    localByteBuffer.putLong(paramLong);
    localByteBuffer.flip();
    return localByteBuffer.array();
  }
}
