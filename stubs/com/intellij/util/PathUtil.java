// Stand-in for the host platform's com.intellij.util.PathUtil.
package com.intellij.util;

import java.io.File;

public class PathUtil {
  public static String getFileName(String path) {
    String p = path.replace('\\', '/');
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p.substring(p.lastIndexOf('/') + 1);
  }

  public static String getParentPath(String path) {
    String p = path.replace('\\', '/');
    if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    int index = p.lastIndexOf('/');
    return index < 0 ? "" : index == 0 ? "/" : p.substring(0, index);
  }

  /** The local path of a path or URL: the part after "file://", and for an archive, the archive's own path. */
  public static String getLocalPath(String path) {
    if (path == null) return null;
    String p = path;
    int scheme = p.indexOf("://");
    if (scheme >= 0) p = p.substring(scheme + 3);
    int jar = p.indexOf("!/");
    if (jar >= 0) p = p.substring(0, jar);
    return p.replace('/', File.separatorChar);
  }

  public static String getCanonicalPath(String path) {
    return com.intellij.openapi.util.io.FileUtil.toCanonicalPath(path);
  }

  public static String toSystemIndependentName(String path) {
    return path == null ? null : path.replace('\\', '/');
  }

  public static String toSystemDependentName(String path) {
    return path == null ? null : path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static String getJarPathForClass(Class<?> type) {
    return com.intellij.openapi.application.PathManager.getJarPathForClass(type);
  }
}
