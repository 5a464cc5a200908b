// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileManager.
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.util.messages.Topic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Finds files by URL and tells listeners about changes made through the file systems. */
public class VirtualFileManager {
  public static final Topic<Object> VFS_CHANGES = new Topic<>("VFS changes", Object.class);

  private static final VirtualFileManager ourInstance = new VirtualFileManager();
  private static final SimpleModificationTracker ourStructureTracker = new SimpleModificationTracker();
  public static final ModificationTracker VFS_STRUCTURE_MODIFICATIONS = ourStructureTracker;

  private final List<VirtualFileListener> myListeners = new CopyOnWriteArrayList<>();

  public static VirtualFileManager getInstance() {
    return ourInstance;
  }

  public VirtualFileSystem getFileSystem(String protocol) {
    if (LocalFileSystem.PROTOCOL.equals(protocol)) return LocalFileSystem.getInstance();
    if (TempFileSystem.PROTOCOL.equals(protocol)) return TempFileSystem.getInstance();
    if (JarFileSystem.PROTOCOL.equals(protocol)) return JarFileSystem.getInstance();
    return null;
  }

  public VirtualFile findFileByUrl(String url) {
    if (url == null) return null;
    String protocol = extractProtocol(url);
    VirtualFileSystem fileSystem = protocol == null ? LocalFileSystem.getInstance() : getFileSystem(protocol);
    return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
  }

  /**
   * Only looks the file up, unlike the platform, which refreshes it from the disk first.
   */
  public VirtualFile refreshAndFindFileByUrl(String url) {
    return findFileByUrl(url);
  }

  public static String extractProtocol(String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  public static String extractPath(String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public static String constructUrl(String protocol, String path) {
    return protocol + "://" + path;
  }

  /**
   * Does nothing in this stub; the platform refreshes the local file system here.
   */
  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }

  public long getModificationCount() {
    return ourStructureTracker.getModificationCount();
  }

  public void addVirtualFileListener(VirtualFileListener listener) {
    myListeners.add(listener);
  }

  public void addVirtualFileListener(VirtualFileListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void removeVirtualFileListener(VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  private void fire(Consumer<VirtualFileListener> call) {
    for (VirtualFileListener listener : myListeners) call.accept(listener);
  }

  void fireFileCreated(VirtualFileEvent event) {
    ourStructureTracker.incModificationCount();
    fire(l -> l.fileCreated(event));
  }

  void fireBeforeFileDeletion(VirtualFileEvent event) {
    fire(l -> l.beforeFileDeletion(event));
  }

  void fireFileDeleted(VirtualFileEvent event) {
    ourStructureTracker.incModificationCount();
    fire(l -> l.fileDeleted(event));
  }

  void fireBeforeContentsChange(VirtualFileEvent event) {
    fire(l -> l.beforeContentsChange(event));
  }

  void fireContentsChanged(VirtualFileEvent event) {
    fire(l -> l.contentsChanged(event));
  }

  void firePropertyChanged(VirtualFilePropertyEvent event) {
    ourStructureTracker.incModificationCount();
    fire(l -> l.propertyChanged(event));
  }

  void fireFileMoved(VirtualFileMoveEvent event) {
    ourStructureTracker.incModificationCount();
    fire(l -> l.fileMoved(event));
  }
}
