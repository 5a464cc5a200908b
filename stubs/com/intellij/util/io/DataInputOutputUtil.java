// Stand-in for the host platform's com.intellij.util.io.DataInputOutputUtil.
package com.intellij.util.io;

import com.intellij.openapi.util.io.DataInputOutputUtilRt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataInputOutputUtil extends DataInputOutputUtilRt {
  public static long readLONG(DataInput in) throws IOException {
    return in.readLong();
  }

  public static void writeLONG(DataOutput out, long value) throws IOException {
    out.writeLong(value);
  }

  /** Writes a flag, then the value if there is one. */
  public static <T> void writeNullable(DataOutput out, T value, ThrowableConsumer<? super T> writer) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) writer.consume(value);
  }

  public static <T> T readNullable(DataInput in, ThrowableSupplier<? extends T> reader) throws IOException {
    return in.readBoolean() ? reader.get() : null;
  }

  public static void writeTIME(DataOutput out, long timestamp) throws IOException {
    out.writeLong(timestamp);
  }

  public static long readTIME(DataInput in) throws IOException {
    return in.readLong();
  }
}
