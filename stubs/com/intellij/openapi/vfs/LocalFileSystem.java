// Stand-in for the host platform's com.intellij.openapi.vfs.LocalFileSystem.
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.NewVirtualFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The local disk. One VirtualFile object per path, while the file exists. */
public class LocalFileSystem extends NewVirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = "file://";

  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final Map<String, LocalVirtualFile> myFiles = new ConcurrentHashMap<>();
  private final Set<WatchRequest> myWatched = Collections.synchronizedSet(new HashSet<>());

  protected LocalFileSystem() {
  }

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  static String normalize(String path) {
    String p = path.replace('\\', '/');
    if (p.startsWith(PROTOCOL_PREFIX)) p = p.substring(PROTOCOL_PREFIX.length());
    try {
      p = new File(p).getAbsoluteFile().toPath().normalize().toString().replace('\\', '/');
    }
    catch (RuntimeException e) {
      return null;
    }
    return p;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    if (path == null || path.isEmpty()) return null;
    String p = normalize(path);
    if (p == null || !new File(p).exists()) return null;
    return myFiles.computeIfAbsent(p, k -> new LocalVirtualFile(this, k));
  }

  LocalVirtualFile cached(String normalizedPath) {
    return myFiles.computeIfAbsent(normalizedPath, k -> new LocalVirtualFile(this, k));
  }

  void register(LocalVirtualFile file) {
    myFiles.put(file.getPath(), file);
  }

  void forget(String normalizedPath) {
    myFiles.keySet().removeIf(p -> p.equals(normalizedPath) || p.startsWith(normalizedPath + "/"));
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByPath(file.getAbsolutePath());
  }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  @Override
  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }

  /**
   * The body is empty here; the platform rereads these files' state from the disk.
   */
  public void refreshIoFiles(Iterable<? extends File> files) {
  }

  public void refreshIoFiles(Iterable<? extends File> files, boolean async, boolean recursive, Runnable onFinish) {
    // The stub runs the callback at once on the calling thread; the platform runs it after its
    // refresh, which may be asynchronous.
    if (onFinish != null) onFinish.run();
  }

  public WatchRequest addRootToWatch(String rootPath, boolean watchRecursively) {
    // The request is only kept in a set; nothing here watches the disk, unlike the platform, which
    // reports outside changes under these roots.
    WatchRequest request = new WatchRequest(rootPath, watchRecursively);
    myWatched.add(request);
    return request;
  }

  public Set<WatchRequest> addRootsToWatch(Collection<String> rootPaths, boolean watchRecursively) {
    Set<WatchRequest> result = new HashSet<>();
    for (String path : rootPaths) result.add(addRootToWatch(path, watchRecursively));
    return result;
  }

  public void removeWatchedRoot(WatchRequest request) {
    if (request != null) myWatched.remove(request);
  }

  public void removeWatchedRoots(Collection<WatchRequest> requests) {
    myWatched.removeAll(requests);
  }

  public Set<WatchRequest> replaceWatchedRoots(Collection<WatchRequest> watchRequests, Collection<String> recursiveRoots, Collection<String> flatRoots) {
    if (watchRequests != null) myWatched.removeAll(watchRequests);
    Set<WatchRequest> result = new HashSet<>();
    if (recursiveRoots != null) result.addAll(addRootsToWatch(recursiveRoots, true));
    if (flatRoots != null) result.addAll(addRootsToWatch(flatRoots, false));
    return result;
  }

  /** A folder that the host is asked to watch for changes made outside it. */
  public static class WatchRequest {
    private final String myRootPath;
    private final boolean myRecursive;

    WatchRequest(String rootPath, boolean recursive) {
      myRootPath = rootPath;
      myRecursive = recursive;
    }

    public String getRootPath() {
      return myRootPath;
    }

  }
}
