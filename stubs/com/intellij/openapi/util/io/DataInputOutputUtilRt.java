// Stand-in for the host platform's com.intellij.openapi.util.io.DataInputOutputUtilRt.
package com.intellij.openapi.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Compact numbers and sequences on data streams. */
public class DataInputOutputUtilRt {
  public interface ThrowableConsumer<T> {
    void consume(T t) throws IOException;
  }

  public interface ThrowableSupplier<T> {
    T get() throws IOException;
  }

  public static int readINT(DataInput in) throws IOException {
    int value = 0;
    int shift = 0;
    while (true) {
      int b = in.readUnsignedByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
      shift += 7;
    }
  }

  /**
   * Seven bits per byte, high bit set while more follow; the platform's writeINT stores 0 to 191
   * in one byte, so formats differ.
   */
  public static void writeINT(DataOutput out, int value) throws IOException {
    while ((value & ~0x7F) != 0) {
      out.writeByte((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    out.writeByte(value);
  }

  public static <T> void writeSeq(DataOutput out, Collection<? extends T> collection, ThrowableConsumer<? super T> writer) throws IOException {
    writeINT(out, collection.size());
    for (T t : collection) writer.consume(t);
  }

  public static <T> List<T> readSeq(DataInput in, ThrowableSupplier<? extends T> reader) throws IOException {
    int size = readINT(in);
    List<T> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) result.add(reader.get());
    return result;
  }
}
