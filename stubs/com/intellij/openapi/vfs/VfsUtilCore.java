// Stand-in for the host platform's com.intellij.openapi.vfs.VfsUtilCore.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.Processor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VfsUtilCore {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    VirtualFile parent = strict ? file.getParent() : file;
    while (parent != null) {
      if (parent.equals(ancestor)) return true;
      parent = parent.getParent();
    }
    return false;
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    return FileUtil.isAncestor(ancestor, file, strict);
  }

  public static String pathToUrl(String path) {
    return VirtualFileManager.constructUrl(LocalFileSystem.PROTOCOL, FileUtil.toSystemIndependentName(path));
  }

  public static String urlToPath(String url) {
    return url == null ? "" : VirtualFileManager.extractPath(url);
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(FileUtil.toSystemDependentName(file.getPath()));
  }

  public static String loadText(VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  public static String loadText(VirtualFile file, int length) throws IOException {
    String text = loadText(file);
    return text.length() > length ? text.substring(0, length) : text;
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  /** The path of a file below an ancestor, with the separator given; null if it is not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    if (file.equals(ancestor)) return "";
    StringBuilder result = new StringBuilder(file.getName());
    for (VirtualFile parent = file.getParent(); parent != null && !parent.equals(ancestor); parent = parent.getParent()) {
      result.insert(0, separator).insert(0, parent.getName());
    }
    return result.toString();
  }

  /** The path from one file to another, with ".." where needed. */
  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separator) {
    VirtualFile from = src.isDirectory() ? src : src.getParent();
    String path = FileUtil.getRelativePath(from.getPath(), dst.getPath(), separator);
    return ".".equals(path) ? "" : path;
  }

  public static VirtualFile findRelativeFile(String uri, VirtualFile base) {
    if (uri == null) return null;
    if (base != null && !new File(uri).isAbsolute() && !uri.startsWith("/")) {
      VirtualFile folder = base.isDirectory() ? base : base.getParent();
      return folder == null ? null : folder.findFileByRelativePath(uri);
    }
    return LocalFileSystem.getInstance().findFileByPath(uri);
  }

  public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir) throws IOException {
    return copyFile(requestor, file, toDir, file.getName());
  }

  public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir, String newName) throws IOException {
    VirtualFile copy = toDir.findOrCreateChildData(requestor, newName);
    copy.setBinaryContent(file.contentsToByteArray());
    return copy;
  }

  public static boolean processFilesRecursively(VirtualFile root, Processor<? super VirtualFile> processor) {
    if (!processor.process(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  public static boolean iterateChildrenRecursively(VirtualFile root, VirtualFileFilter filter, com.intellij.openapi.roots.ContentIterator iterator) {
    if (filter != null && !filter.accept(root)) return true;
    if (!iterator.processFile(root)) return false;
    if (root.isDirectory()) {
      for (VirtualFile child : root.getChildren()) {
        if (!iterateChildrenRecursively(child, filter, iterator)) return false;
      }
    }
    return true;
  }

  public static VirtualFile[] toVirtualFileArray(Collection<? extends VirtualFile> files) {
    return files.toArray(VirtualFile.EMPTY_ARRAY);
  }

  public static <T> void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<T> visitor) {
    visit(file, visitor, true);
  }

  private static <T> VirtualFile visit(VirtualFile file, VirtualFileVisitor<T> visitor, boolean root) {
    boolean skipThis = root && visitor.mySkipRoot;
    VirtualFileVisitor.Result result = skipThis ? VirtualFileVisitor.Result.CONTINUE : visitor.visitFileEx(file);
    if (result.skipToParent != null && !result.skipToParent.equals(file)) return result.skipToParent;
    if (!result.skipChildren && file.isDirectory() && (visitor.myLimit < 0 || visitor.myDepth < visitor.myLimit)) {
      if (!(visitor.myNoFollowSymlinks && file.is(VFileProperty.SYMLINK))) {
        Iterable<VirtualFile> children = visitor.getChildrenIterable(file);
        if (children == null) children = List.of(file.getChildren());
        visitor.myDepth++;
        try {
          for (VirtualFile child : children) {
            VirtualFile skipTo = visit(child, visitor, false);
            if (skipTo != null) {
              if (!skipTo.equals(file)) return skipTo;
              break;
            }
          }
        }
        finally {
          visitor.myDepth--;
        }
      }
    }
    if (!skipThis) visitor.afterChildrenVisited(file);
    return null;
  }

  public static List<VirtualFile> collectChildren(VirtualFile root) {
    List<VirtualFile> result = new ArrayList<>();
    processFilesRecursively(root, f -> result.add(f));
    return result;
  }

  public static Charset getCharset(VirtualFile file) {
    return file.getCharset();
  }
}
