// Stand-in for the host platform's com.intellij.util.PathsList.
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An ordered list of paths without duplicates, such as a classpath. */
public class PathsList {
  private final List<String> myPaths = new ArrayList<>();

  public void add(String path) {
    if (path != null && !path.isEmpty() && !myPaths.contains(path)) myPaths.add(path);
  }

  public void add(VirtualFile file) {
    if (file != null) add(file.getPath().replace('/', File.separatorChar));
  }

  /**
   * An existing entry moves to the front here; the platform's version skips it.
   */
  public void addFirst(String path) {
    myPaths.remove(path);
    myPaths.add(0, path);
  }

  public void addAll(Collection<String> paths) {
    for (String path : paths) add(path);
  }

  public String getPathsString() {
    return String.join(File.pathSeparator, myPaths);
  }

  public boolean isEmpty() {
    return myPaths.isEmpty();
  }

  public void clear() {
    myPaths.clear();
  }

  @Override
  public String toString() {
    return getPathsString();
  }
}
