// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** A file or folder of a file system, found by path or URL. */
public abstract class VirtualFile extends UserDataHolderBase implements ModificationTracker {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  public static final String PROP_NAME = "name";
  public static final String PROP_WRITABLE = "writable";

  private Charset myCharset;

  public abstract String getName();

  public abstract VirtualFileSystem getFileSystem();

  /** The path, with '/' as separator. */
  public abstract String getPath();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract boolean isWritable();

  public abstract long getTimeStamp();

  public abstract long getLength();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }

  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath().replace('/', java.io.File.separatorChar);
  }

  public String getPresentableName() {
    return getName();
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public VirtualFile getCanonicalFile() {
    return this;
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public boolean exists() {
    return isValid();
  }

  public boolean is(VFileProperty property) {
    return false;
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  /** Follows a '/'-separated path from this folder; ".." goes to the parent. */
  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.replace('\\', '/').split("/")) {
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) return null;
    }
    return file;
  }

  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    throw new IOException("Cannot create " + name + " in " + getPath());
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    throw new IOException("Cannot create " + name + " in " + getPath());
  }

  public VirtualFile findOrCreateChildData(Object requestor, String name) throws IOException {
    VirtualFile child = findChild(name);
    return child != null ? child : createChildData(requestor, name);
  }

  public void delete(Object requestor) throws IOException {
    throw new IOException("Cannot delete " + getPath());
  }

  public void rename(Object requestor, String newName) throws IOException {
    throw new IOException("Cannot rename " + getPath());
  }

  public void move(Object requestor, VirtualFile newParent) throws IOException {
    throw new IOException("Cannot move " + getPath());
  }

  public VirtualFile copy(Object requestor, VirtualFile newParent, String copyName) throws IOException {
    VirtualFile copy = newParent.createChildData(requestor, copyName);
    copy.setBinaryContent(contentsToByteArray());
    return copy;
  }

  public OutputStream getOutputStream(Object requestor) throws IOException {
    return getOutputStream(requestor, -1, -1);
  }

  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    try (OutputStream out = getOutputStream(requestor, newModificationStamp, newTimeStamp)) {
      out.write(content);
    }
  }

  public void setBinaryContent(byte[] content) throws IOException {
    try (OutputStream out = getOutputStream(this)) {
      out.write(content);
    }
  }

  public Charset getCharset() {
    return myCharset != null ? myCharset : StandardCharsets.UTF_8;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  /**
   * Returns the disk time stamp, unlike the platform, where the modification stamp is a separate
   * counter.
   */
  public long getModificationStamp() {
    return getTimeStamp();
  }

  @Override
  public long getModificationCount() {
    return getModificationStamp();
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
