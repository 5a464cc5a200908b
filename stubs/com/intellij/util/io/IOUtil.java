// Stand-in for the host platform's com.intellij.util.io.IOUtil.
package com.intellij.util.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IOUtil {
  /**
   * DataOutput.writeUTF throws for a string over 65535 encoded bytes; the platform's
   * IOUtil.writeUTF takes longer strings.
   */
  public static void writeUTF(DataOutput out, String s) throws IOException {
    out.writeUTF(s);
  }

  public static String readUTF(DataInput in) throws IOException {
    return in.readUTF();
  }

  public static void writeString(String s, DataOutput out) throws IOException {
    out.writeBoolean(s != null);
    if (s != null) out.writeUTF(s);
  }

  public static String readString(DataInput in) throws IOException {
    return in.readBoolean() ? in.readUTF() : null;
  }

  public static void writeStringList(DataOutput out, Collection<String> list) throws IOException {
    DataInputOutputUtil.writeINT(out, list.size());
    for (String s : list) out.writeUTF(s);
  }

  public static List<String> readStringList(DataInput in) throws IOException {
    int size = DataInputOutputUtil.readINT(in);
    List<String> result = new ArrayList<>(size);
    for (int i = 0; i < size; i++) result.add(in.readUTF());
    return result;
  }
}
