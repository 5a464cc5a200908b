// Stand-in for the host platform's com.intellij.openapi.util.io.FileUtilRt.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File name and file content helpers over java.io. */
public class FileUtilRt {
  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot < 0 || dot < slash ? "" : fileName.substring(dot + 1);
  }

  public static CharSequence getExtension(CharSequence fileName, String defaultValue) {
    String extension = getExtension(fileName.toString());
    return extension.isEmpty() ? defaultValue : extension;
  }

  public static boolean extensionEquals(String fileName, String extension) {
    return getExtension(fileName).equalsIgnoreCase(extension);
  }

  public static String getNameWithoutExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static String toSystemDependentName(String path, char separatorChar) {
    return path.replace('/', separatorChar).replace('\\', separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static String loadFile(File file) throws IOException {
    return loadFile(file, StandardCharsets.UTF_8);
  }

  public static String loadFile(File file, Charset charset) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), charset == null ? StandardCharsets.UTF_8 : charset);
  }

  public static String loadFile(File file, String encoding) throws IOException {
    return loadFile(file, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
  }

  public static File createTempFile(String prefix, String suffix) throws IOException {
    return createTempFile(prefix, suffix, false);
  }

  public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
    File file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, suffix);
    if (deleteOnExit) file.deleteOnExit();
    return file;
  }

  /**
   * Nothing here marks the directory for deletion on exit, whereas the platform's two-argument
   * createTempDirectory does.
   */
  public static File createTempDirectory(String prefix, String suffix) throws IOException {
    return Files.createTempDirectory(prefix + (suffix == null ? "" : suffix)).toFile();
  }

  public static String getTempDirectory() {
    return System.getProperty("java.io.tmpdir");
  }

  public static boolean delete(File file) {
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) for (File child : children) delete(child);
    }
    return file.delete() || !file.exists();
  }

  public static boolean createDirectory(File dir) {
    return dir.isDirectory() || dir.mkdirs();
  }

  public static boolean createParentDirs(File file) {
    File parent = file.getParentFile();
    return parent == null || createDirectory(parent);
  }
}
