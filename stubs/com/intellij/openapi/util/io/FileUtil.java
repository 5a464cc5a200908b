// Stand-in for the host platform's com.intellij.openapi.util.io.FileUtil.
package com.intellij.openapi.util.io;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Processor;
import gnu.trove.TObjectHashingStrategy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

/** File and path helpers over java.io. */
public class FileUtil extends FileUtilRt {
  /**
   * Hashes the canonical path with case kept; the platform's path strategy ignores case on
   * case-insensitive file systems.
   */
  public static final TObjectHashingStrategy<String> PATH_HASHING_STRATEGY = new TObjectHashingStrategy<String>() {
    @Override
    public int computeHashCode(String path) {
      return path == null ? 0 : toCanonicalPath(path).hashCode();
    }

    @Override
    public boolean equals(String a, String b) {
      return pathsEqual(a, b);
    }
  };

  /**
   * Always compares case-sensitively, while the platform's pathsEqual ignores case where
   * SystemInfo reports a case-insensitive file system.
   */
  public static boolean pathsEqual(String a, String b) {
    if (a == null || b == null) return a == b;
    return toCanonicalPath(a).equals(toCanonicalPath(b));
  }

  public static String join(String... parts) {
    return String.join(File.separator, parts);
  }

  public static String expandUserHome(String path) {
    if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) {
      return System.getProperty("user.home") + path.substring(1);
    }
    return path;
  }

  public static boolean exists(String path) {
    return path != null && new File(path).exists();
  }

  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute() || path.startsWith("/");
  }

  /** The path of {@code path} relative to {@code base}, with "../" where needed; null if they have no common root. */
  public static String getRelativePath(String base, String path, char separator) {
    String b = toSystemIndependentName(base);
    String p = toSystemIndependentName(path);
    if (b.endsWith("/") && b.length() > 1) b = b.substring(0, b.length() - 1);
    if (p.equals(b)) return ".";
    if (p.startsWith(b + "/")) return p.substring(b.length() + 1).replace('/', separator);
    String[] bParts = b.split("/");
    String[] pParts = p.split("/");
    int common = 0;
    while (common < bParts.length && common < pParts.length && bParts[common].equals(pParts[common])) common++;
    if (common == 0) return null;
    StringBuilder result = new StringBuilder();
    for (int i = common; i < bParts.length; i++) result.append("..").append(separator);
    for (int i = common; i < pParts.length; i++) {
      result.append(pParts[i]);
      if (i < pParts.length - 1) result.append(separator);
    }
    String s = result.toString();
    return s.endsWith(String.valueOf(separator)) ? s.substring(0, s.length() - 1) : s;
  }

  public static String getRelativePath(File base, File file) {
    return getRelativePath(base.getPath(), file.getPath(), File.separatorChar);
  }

  /**
   * The prefix test here keeps case; the platform's isAncestor ignores case on case-insensitive
   * file systems.
   */
  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    String a = toCanonicalPath(ancestor);
    String f = toCanonicalPath(file);
    if (a.equals(f)) return !strict;
    return f.startsWith(a.endsWith("/") ? a : a + "/");
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    return isAncestor(ancestor.getPath(), file.getPath(), strict);
  }

  /** Resolves "." and ".." in a path and makes its separators '/'. */
  public static String toCanonicalPath(String path) {
    if (path == null || path.isEmpty()) return path;
    String p = toSystemIndependentName(path);
    boolean absolute = p.startsWith("/");
    String[] parts = p.split("/");
    java.util.ArrayDeque<String> stack = new java.util.ArrayDeque<>();
    for (String part : parts) {
      if (part.isEmpty() || part.equals(".")) continue;
      if (part.equals("..") && !stack.isEmpty() && !stack.peekLast().equals("..")) stack.removeLast();
      else if (part.equals("..") && absolute) continue;
      else stack.addLast(part);
    }
    String joined = String.join("/", stack);
    if (absolute) return "/" + joined;
    if (p.matches("^[A-Za-z]:.*") && joined.length() == 2) return joined + "/";
    return joined;
  }

  public static String loadTextAndClose(InputStream stream) throws IOException {
    try (InputStream in = stream) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  public static void writeToFile(File file, String text) throws IOException {
    createParentDirs(file);
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  public static void writeToFile(File file, byte[] bytes) throws IOException {
    createParentDirs(file);
    Files.write(file.toPath(), bytes);
  }

  public static void copy(File from, File to) throws IOException {
    createParentDirs(to);
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  public static void copyDir(File from, File to) throws IOException {
    createDirectory(to);
    File[] children = from.listFiles();
    if (children == null) return;
    for (File child : children) {
      File target = new File(to, child.getName());
      if (child.isDirectory()) copyDir(child, target);
      else copy(child, target);
    }
  }

  /** Whether the file can be written: it is writable, or its folder exists (made when missing) and is writable. */
  public static boolean ensureCanCreateFile(File file) {
    if (file.exists()) return file.canWrite();
    if (!createParentDirs(file)) return false;
    File parent = file.getAbsoluteFile().getParentFile();
    return parent != null && parent.canWrite();
  }

  public static void asyncDelete(File file) {
    Thread thread = new Thread(() -> delete(file), "Delete " + file);
    thread.setDaemon(true);
    thread.start();
  }

  public static File findSequentNonexistentFile(File parent, String prefix, String extension) {
    String suffix = extension.isEmpty() ? "" : "." + extension;
    File file = new File(parent, prefix + suffix);
    for (int i = 1; file.exists(); i++) file = new File(parent, prefix + i + suffix);
    return file;
  }

  public static boolean processFilesRecursively(File root, Processor<? super File> processor) {
    if (!processor.process(root)) return false;
    File[] children = root.listFiles();
    if (children != null) {
      for (File child : children) {
        if (!processFilesRecursively(child, processor)) return false;
      }
    }
    return true;
  }

  public static String sanitizeFileName(String name) {
    return name.replaceAll("[^\\w.\\-]", "_");
  }

  public static String getNameWithoutExtension(File file) {
    return getNameWithoutExtension(file.getName());
  }

  public static String getExtension(String fileName) {
    return FileUtilRt.getExtension(fileName);
  }
}
