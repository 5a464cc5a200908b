// Stand-in for the host platform's com.intellij.openapi.vfs.VfsUtil.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    // The refreshIfNeeded argument is ignored here; the platform retries with a refresh when the
    // file is not found and the flag is true.
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static VirtualFile getUserHomeDir() {
    return LocalFileSystem.getInstance().findFileByPath(System.getProperty("user.home"));
  }

  public static void saveText(VirtualFile file, String text) throws IOException {
    file.setBinaryContent(text.getBytes(file.getCharset() != null ? file.getCharset() : StandardCharsets.UTF_8));
  }

  /** The part of a path or URL after its last '/'. */
  public static String extractFileName(String urlOrPath) {
    if (urlOrPath == null) return null;
    int index = urlOrPath.lastIndexOf('/');
    return index < 0 ? urlOrPath : urlOrPath.substring(index + 1);
  }

  /** The part of a path or URL before its last '/'. */
  public static String getParentDir(String urlOrPath) {
    if (urlOrPath == null) return null;
    int index = urlOrPath.lastIndexOf('/');
    return index < 0 ? null : urlOrPath.substring(0, index);
  }

  public static VirtualFile createDirectories(String directoryPath) throws IOException {
    File dir = new File(FileUtil.toSystemDependentName(directoryPath));
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create folder " + dir);
    return LocalFileSystem.getInstance().findFileByIoFile(dir);
  }

  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws IOException {
    return createDirectories(directoryPath);
  }

  public static VirtualFile createDirectoryIfMissing(VirtualFile parent, String relativePath) throws IOException {
    VirtualFile current = parent;
    for (String part : relativePath.replace('\\', '/').split("/")) {
      if (part.isEmpty()) continue;
      VirtualFile child = current.findChild(part);
      current = child != null ? child : current.createChildDirectory(VfsUtil.class, part);
    }
    return current;
  }

  public static VirtualFile findRelativeFile(VirtualFile base, String... path) {
    VirtualFile file = base;
    for (String part : path) {
      if (file == null) return null;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
    for (VirtualFile file : files) {
      if (file != null) file.refresh(async, recursive);
    }
  }

  /**
   * The body is empty here; the platform marks these files dirty and refreshes them.
   */
  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, File... files) {
  }

  /** Walks a folder tree, skipping the folders named in the ignore list (version control and the like). */
  public static boolean processFileRecursivelyWithoutIgnored(VirtualFile root, Processor<? super VirtualFile> processor) {
    if (isIgnored(root.getName())) return true;
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFileRecursivelyWithoutIgnored(child, processor)) return false;
      }
    }
    return true;
  }

  private static boolean isIgnored(String name) {
    // This is a fixed list of names, unlike the platform, which consults the file type manager's
    // configurable ignore list.
    return name.equals(".git") || name.equals(".svn") || name.equals(".hg") || name.equals("CVS") || name.equals(".DS_Store");
  }
}
