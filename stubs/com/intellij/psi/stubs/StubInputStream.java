// Stand-in for the host platform's com.intellij.psi.stubs.StubInputStream.
package com.intellij.psi.stubs;

import com.intellij.util.io.StringRef;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads what {@link StubOutputStream} writes. */
public class StubInputStream extends DataInputStream {
  public StubInputStream(InputStream in) {
    super(in);
  }

  public String readUTFFast() throws IOException {
    return readNameString();
  }

  public StringRef readName() throws IOException {
    return StringRef.fromString(readNameString());
  }

  /**
   * Reads a presence flag, a variable-length byte count and UTF-8 bytes, the format only this
   * stub's StubOutputStream writes, not the platform's stub encoding.
   */
  public String readNameString() throws IOException {
    if (!readBoolean()) return null;
    byte[] bytes = new byte[readVarInt()];
    readFully(bytes);
    return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
  }

  public int readVarInt() throws IOException {
    int value = 0;
    int shift = 0;
    while (true) {
      int b = readUnsignedByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) return value;
      shift += 7;
    }
  }
}
