// Stand-in for the host platform's com.intellij.openapi.vfs.encoding.EncodingManager.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class EncodingManager {
  private static final EncodingManager ourInstance = new EncodingManager();
  private Charset myDefaultCharset = StandardCharsets.UTF_8;

  public static EncodingManager getInstance() {
    return ourInstance;
  }

  public Charset getDefaultCharset() {
    return myDefaultCharset;
  }

  public void setDefaultCharsetName(String name) {
    myDefaultCharset = Charset.forName(name);
  }
}
