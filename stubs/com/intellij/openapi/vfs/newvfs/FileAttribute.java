// Stand-in for the host platform's com.intellij.openapi.vfs.newvfs.FileAttribute.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Data kept for a file across runs, in the host's system folder; data of another version is not read. */
public class FileAttribute {
  private final String myId;
  private final int myVersion;
  private final boolean myFixedSize;

  public FileAttribute(String id, int version, boolean fixedSize) {
    myId = id;
    myVersion = version;
    myFixedSize = fixedSize;
  }

  public FileAttribute(String id) {
    this(id, 0, false);
  }

  public String getId() {
    return myId;
  }

  private File store(VirtualFile file) {
    try {
      // Keyed by URL here, so a renamed or moved file loses its data; the platform keys it by file
      // id.
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(file.getUrl().getBytes(StandardCharsets.UTF_8));
      StringBuilder name = new StringBuilder();
      for (byte b : digest) name.append(String.format("%02x", b));
      return new File(PathManager.getSystemPath(), "attributes/" + myId + "/" + name);
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public DataInputStream readAttribute(VirtualFile file) throws IOException {
    File store = store(file);
    if (!store.isFile()) return null;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(store.toPath())));
    if (in.readInt() != myVersion) return null;
    return in;
  }

  public DataOutputStream writeAttribute(VirtualFile file) {
    File store = store(file);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes) {
      @Override
      public void close() throws IOException {
        super.close();
        store.getParentFile().mkdirs();
        Files.write(store.toPath(), bytes.toByteArray());
      }
    };
    try {
      out.writeInt(myVersion);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out;
  }
}
