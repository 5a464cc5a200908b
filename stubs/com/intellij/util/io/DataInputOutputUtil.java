// Stand-in for the host platform's com.intellij.util.io.DataInputOutputUtil.
package com.intellij.util.io;

import com.intellij.openapi.util.io.DataInputOutputUtilRt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DataInputOutputUtil extends DataInputOutputUtilRt {

  /** Writes a flag, then the value if there is one. */
  public static <T> void writeNullable(DataOutput out, T value, ThrowableConsumer<? super T> writer) throws IOException {
    out.writeBoolean(value != null);
    if (value != null) writer.consume(value);
  }

  public static <T> T readNullable(DataInput in, ThrowableSupplier<? extends T> reader) throws IOException {
    return in.readBoolean() ? reader.get() : null;
  }
}
