package org.jetbrains.plugins.ruby.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for virtual files and their URLs.
 */
public final class VirtualFileUtil {
  private static final String LOCAL_PROTOCOL_PREFIX = "file://";

  private VirtualFileUtil() {
  }

  /**
   * @return url of relativePath under baseUrl, with exactly one slash between them
   */
  @NotNull
  public static String buildUrl(@NotNull String baseUrl, @NotNull String relativePath) {
    // An empty relative path returns baseUrl untouched, trailing slash included.
    if (relativePath.isEmpty()) return baseUrl;
    String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    String relative = relativePath.startsWith("/") ? relativePath.substring(1) : relativePath;
    return base + "/" + relative;
  }

  /**
   * @return url of a path on the local file system
   */
  @NotNull
  public static String constructLocalUrl(@NotNull String path) {
    return LOCAL_PROTOCOL_PREFIX + convertToVFSPathAndNormalizeSlashes(path);
  }

  /**
   * @return the path with '/' separators and no trailing slash
   */
  @NotNull
  public static String convertToVFSPathAndNormalizeSlashes(@NotNull String path) {
    // Backslashes become '/' on every OS, not only where they are the separator.
    String result = path.replace(File.separatorChar, '/').replace('\\', '/');
    // The length check keeps a lone "/" as the root path. For example, "C:\a\" becomes "C:/a".
    while (result.length() > 1 && result.endsWith("/")) {
      result = result.substring(0, result.length() - 1);
    }
    return result;
  }

  /**
   * @return the path of url relative to rootUrl ("" for the root itself), or null if url isn't under rootUrl
   */
  @Nullable
  public static String getRelativePath(@NotNull String url, @NotNull String rootUrl) {
    // Requiring root + "/" keeps "/p/bc" from counting as under "/p/b". For example, "/p/src/a.rb"
    // under "/p/" gives "src/a.rb".
    String root = rootUrl.endsWith("/") ? rootUrl.substring(0, rootUrl.length() - 1) : rootUrl;
    if (url.equals(root)) return "";
    if (!url.startsWith(root + "/")) return null;
    return url.substring(root.length() + 1);
  }

  /**
   * @return names of the folders and the file from root (excluded) down to file, or null if file isn't under root
   */
  @Nullable
  public static List<String> getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile root) {
    List<String> names = new ArrayList<>();
    VirtualFile current = file;
    // Ancestors are matched by equality, not by path text. A file equal to root gives an empty
    // list.
    while (current != null && !current.equals(root)) {
      names.add(current.getName());
      current = current.getParent();
    }
    // The top of the file system was reached without meeting root.
    if (current == null) return null;
    Collections.reverse(names);
    return names;
  }

  /**
   * @return path of the file relative to the project's base directory, or its full path if it lies outside
   */
  @Nullable
  public static String getRelativePath(@Nullable VirtualFile file, @NotNull Project project) {
    if (file == null) return null;
    String basePath = project.getBasePath();
    if (basePath != null) {
      // The base path is normalized so that it compares with the '/'-separated VirtualFile path.
      // The base folder itself gives "".
      String relative = getRelativePath(file.getPath(), convertToVFSPathAndNormalizeSlashes(basePath));
      if (relative != null) return relative;
    }
    return file.getPath();
  }

  /**
   * @return the folder under which file lies at relativePath (the path's last item is the file's own name),
   * or null if the file's path doesn't end with relativePath
   */
  @Nullable
  public static VirtualFile getAncestorByRelativePath(@NotNull VirtualFile file, @NotNull List<String> relativePath) {
    VirtualFile current = file;
    // Names are matched from the last one up. For example, /p/lib/a.rb with ["lib", "a.rb"] gives
    // /p. An empty list returns the file itself.
    for (int i = relativePath.size() - 1; i >= 0; i--) {
      if (current == null || !relativePath.get(i).equals(current.getName())) return null;
      current = current.getParent();
    }
    return current;
  }

  /**
   * Walks from the file (or from its parent, if includeSelf is false) up to the file system root.
   *
   * @return false if the processor stopped the walk
   */
  public static boolean processAncestor(@NotNull VirtualFile file, @NotNull Processor<VirtualFile> processor, boolean includeSelf) {
    VirtualFile current = includeSelf ? file : file.getParent();
    while (current != null) {
      if (!processor.process(current)) return false;
      current = current.getParent();
    }
    return true;
  }

  /**
   * @return the file for a url or a local path, or null if there is none
   */
  @Nullable
  public static VirtualFile findFileBy(@Nullable String urlOrPath) {
    if (urlOrPath == null) return null;
    // Any text containing "://" is treated as a URL, even a local path that happens to contain it.
    if (urlOrPath.contains("://")) {
      return VirtualFileManager.getInstance().findFileByUrl(urlOrPath);
    }
    return LocalFileSystem.getInstance().findFileByPath(convertToVFSPathAndNormalizeSlashes(urlOrPath));
  }

  /**
   * Orders files by their paths.
   */
  public static class VirtualFilesComparator implements Comparator<VirtualFile> {
    @Override
    public int compare(VirtualFile f1, VirtualFile f2) {
      // Plain String order is case-sensitive, so "/a/B" sorts before "/a/a".
      return f1.getPath().compareTo(f2.getPath());
    }
  }
}
