// Stand-in for the host platform: a file of the local disk (LocalFileSystem's files).
package com.intellij.openapi.vfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/** A file on the local disk; changes made through it are reported to the VirtualFileManager's listeners. */
final class LocalVirtualFile extends VirtualFile implements VirtualFileWithId {
  private static final java.util.Map<String, Integer> ourIds = new java.util.concurrent.ConcurrentHashMap<>();

  private final LocalFileSystem myFileSystem;
  private String myPath;

  LocalVirtualFile(LocalFileSystem fileSystem, String path) {
    myFileSystem = fileSystem;
    myPath = path;
  }

  private File file() {
    return new File(myPath);
  }

  @Override
  public String getName() {
    String name = file().getName();
    return name.isEmpty() ? myPath : name;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return myFileSystem;
  }

  @Override
  public String getPath() {
    return myPath;
  }

  @Override
  public boolean isDirectory() {
    return file().isDirectory();
  }

  /** Whether the file exists, as last read from the disk, and the file watcher's count then. */
  private volatile boolean myValid;
  private volatile long myValidCount = -1;

  @Override
  public boolean isValid() {
    long count = com.intellij.util.indexing.FileChangeWatcher.getModificationCount();
    if (count != myValidCount) {
      myValid = file().exists();
      myValidCount = count;
    }
    return myValid;
  }

  @Override
  public boolean isInLocalFileSystem() {
    return true;
  }

  @Override
  public boolean is(VFileProperty property) {
    switch (property) {
      case HIDDEN: return file().isHidden();
      case SYMLINK: return Files.isSymbolicLink(file().toPath());
      default: return false;
    }
  }

  @Override
  public String getCanonicalPath() {
    try {
      return file().getCanonicalPath().replace('\\', '/');
    }
    catch (IOException e) {
      return myPath;
    }
  }

  @Override
  public VirtualFile getCanonicalFile() {
    return myFileSystem.findFileByPath(getCanonicalPath());
  }

  @Override
  public VirtualFile getParent() {
    // the path is kept normalized: the parent's is the part before the last separator
    int slash = myPath.lastIndexOf('/');
    if (slash < 0 || myPath.length() == 1) return null;
    return myFileSystem.cached(slash == 0 ? "/" : myPath.substring(0, slash));
  }

  @Override
  public VirtualFile[] getChildren() {
    String[] names = file().list();
    if (names == null) return EMPTY_ARRAY;
    Arrays.sort(names);
    VirtualFile[] result = new VirtualFile[names.length];
    for (int i = 0; i < names.length; i++) result[i] = myFileSystem.cached(childPath(names[i]));
    return result;
  }

  private String childPath(String name) {
    return myPath.endsWith("/") ? myPath + name : myPath + "/" + name;
  }

  @Override
  public VirtualFile findChild(String name) {
    if (name.isEmpty() || name.contains("/")) return null;
    File child = new File(file(), name);
    return child.exists() ? myFileSystem.cached(childPath(name)) : null;
  }

  @Override
  public boolean isWritable() {
    return file().canWrite();
  }

  @Override
  public long getTimeStamp() {
    return file().lastModified();
  }

  @Override
  public long getLength() {
    return file().length();
  }

  @Override
  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(file().toPath());
  }

  @Override
  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(file().toPath());
  }

  @Override
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    VirtualFileManager manager = VirtualFileManager.getInstance();
    manager.fireBeforeContentsChange(new VirtualFileEvent(requestor, this, getName(), getParent()));
    return new ByteArrayOutputStream() {
      @Override
      public void close() throws IOException {
        Files.write(file().toPath(), toByteArray());
        manager.fireContentsChanged(new VirtualFileEvent(requestor, LocalVirtualFile.this, getName(), getParent()));
      }
    };
  }

  @Override
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    // Nothing is reread from the disk here; the platform refreshes the file's cached state and
    // then runs the callback, possibly later.
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    File child = new File(file(), name);
    if (!child.exists() && !child.createNewFile()) throw new IOException("Cannot create " + child);
    VirtualFile result = myFileSystem.cached(childPath(name));
    VirtualFileManager.getInstance().fireFileCreated(new VirtualFileEvent(requestor, result, name, this));
    return result;
  }

  @Override
  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    File child = new File(file(), name);
    if (!child.isDirectory() && !child.mkdirs()) throw new IOException("Cannot create folder " + child);
    VirtualFile result = myFileSystem.cached(childPath(name));
    VirtualFileManager.getInstance().fireFileCreated(new VirtualFileEvent(requestor, result, name, this));
    return result;
  }

  @Override
  public void delete(Object requestor) throws IOException {
    VirtualFile parent = getParent();
    VirtualFileEvent event = new VirtualFileEvent(requestor, this, getName(), parent);
    VirtualFileManager.getInstance().fireBeforeFileDeletion(event);
    if (!com.intellij.openapi.util.io.FileUtil.delete(file())) throw new IOException("Cannot delete " + myPath);
    myFileSystem.forget(myPath);
    VirtualFileManager.getInstance().fireFileDeleted(event);
  }

  @Override
  public void rename(Object requestor, String newName) throws IOException {
    String oldName = getName();
    File target = new File(file().getParentFile(), newName);
    Files.move(file().toPath(), target.toPath());
    myFileSystem.forget(myPath);
    myPath = LocalFileSystem.normalize(target.getPath());
    myFileSystem.register(this);
    VirtualFileManager.getInstance().firePropertyChanged(new VirtualFilePropertyEvent(requestor, this, PROP_NAME, oldName, newName));
  }

  @Override
  public void move(Object requestor, VirtualFile newParent) throws IOException {
    VirtualFile oldParent = getParent();
    File target = new File(newParent.getPath(), getName());
    Files.move(file().toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    myFileSystem.forget(myPath);
    myPath = LocalFileSystem.normalize(target.getPath());
    myFileSystem.register(this);
    VirtualFileManager.getInstance().fireFileMoved(new VirtualFileMoveEvent(requestor, this, oldParent, newParent));
  }

  @Override
  public int getId() {
    // Ids are handed out per path from a static map, so a renamed or moved file gets a new id; the
    // platform keeps a file's id across rename and move.
    return ourIds.computeIfAbsent(myPath, p -> ourIds.size() + 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalVirtualFile && ((LocalVirtualFile)o).myPath.equals(myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }
}
