// Stand-in for the host platform's com.intellij.testFramework.LightVirtualFile.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** A file that lives only in memory: a name, a language or file type, and text. */
public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  private final String myName;
  private final Language myLanguage;
  private final FileType myFileType;
  private CharSequence myContent;
  private long myModificationStamp;
  private final long myTimeStamp = System.currentTimeMillis();

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(String name) {
    this(name, "");
  }

  public LightVirtualFile(String name, CharSequence content) {
    this(name, null, null, content);
  }

  public LightVirtualFile(String name, Language language, CharSequence content) {
    this(name, null, language, content);
  }

  public LightVirtualFile(String name, FileType fileType, CharSequence content) {
    this(name, fileType, null, content);
  }

  private LightVirtualFile(String name, FileType fileType, Language language, CharSequence content) {
    myName = name;
    myFileType = fileType;
    myLanguage = language;
    myContent = content == null ? "" : content;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public CharSequence getContent() {
    return myContent;
  }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    myContent = content;
    // The stamp only counts up by one per change in this stub, while the platform's class takes a
    // new stamp from its time counter.
    myModificationStamp++;
  }

  @Override
  public FileType getFileType() {
    if (myFileType != null) return myFileType;
    if (myLanguage != null && myLanguage.getAssociatedFileType() != null) return myLanguage.getAssociatedFileType();
    return super.getFileType();
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return FILE_SYSTEM;
  }

  @Override
  public String getPath() {
    return "/" + myName;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  @Override
  public boolean isWritable() {
    return true;
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public long getLength() {
    return contentsToByteArray().length;
  }

  @Override
  public byte[] contentsToByteArray() {
    // This stub always encodes as UTF-8, while the platform's class encodes with the file's own
    // charset.
    return myContent.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        setContent(requestor, toString(StandardCharsets.UTF_8), true);
      }
    };
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public String toString() {
    return "LightVirtualFile: " + getPath();
  }
}
