// Stand-in for the host platform's com.intellij.psi.stubs.StubOutputStream.
package com.intellij.psi.stubs;

import com.intellij.util.io.StringRef;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes stubs' data: names and strings, and numbers in a variable length. */
public class StubOutputStream extends DataOutputStream {
  public StubOutputStream(OutputStream out) {
    super(out);
  }

  public void writeUTFFast(String s) throws IOException {
    writeName(s);
  }

  /**
   * The name is written inline, unlike the platform, which writes an id taken from its name
   * storage.
   */
  public void writeName(String s) throws IOException {
    if (s == null) {
      writeBoolean(false);
      return;
    }
    writeBoolean(true);
    byte[] bytes = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    writeVarInt(bytes.length);
    write(bytes);
  }

  public void writeName(StringRef s) throws IOException {
    writeName(StringRef.toString(s));
  }

  /** Seven bits a byte, the high bit set on all but the last. */
  public void writeVarInt(int value) throws IOException {
    while ((value & ~0x7F) != 0) {
      writeByte((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    writeByte(value);
  }
}
