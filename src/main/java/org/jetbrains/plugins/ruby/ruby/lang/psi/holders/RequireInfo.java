/*
 * Holds one require entry as an immutable pair of path text and a relative flag, with equals and
 * hashCode over both fields so that equal entries match in sets and maps.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.annotations.NotNull;

public final class RequireInfo {
  @NotNull private final String myPath;
  private final boolean myRelative;

  public RequireInfo(@NotNull String path, boolean relative) {
    myPath = path;
    myRelative = relative;
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public boolean isRelative() {
    return myRelative;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RequireInfo info = (RequireInfo)o;

    if (myRelative != info.myRelative) return false;
    if (!myPath.equals(info.myPath)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myPath.hashCode();
    // Folds the flag in as 1 or 0, so the same path marked relative and not relative gets hashes
    // that differ by one.
    result = 31 * result + (myRelative ? 1 : 0);
    return result;
  }
}
