// Stand-in for the host platform's com.intellij.openapi.vfs.CharsetToolkit.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {
  public static final String UTF8 = "UTF-8";
  public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

  /** The charset of that name, or null if there is none. */
  public static Charset forName(String name) {
    try {
      return name == null ? null : Charset.forName(name);
    }
    catch (RuntimeException e) {
      return null;
    }
  }
}
