package org.jetbrains.plugins.ruby.ruby.debugger.impl;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.rubyforge.debugcommons.model.RubySuspensionLocation;

/**
 * A place in the debuggee's terms: its path of the file, a 1-based line and, where the debugger
 * gave one, the kind of place on that line. Equal positions find the same breakpoint.
 */
public final class RubyPosition {
  @NotNull private final String myPath;
  private final int myLine;
  @Nullable private final RubySuspensionLocation myLocation;

  public RubyPosition(@NotNull final String path, final int line, @Nullable final RubySuspensionLocation location) {
    myPath = path;
    myLine = line;
    myLocation = location;
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  public int getLine() {
    return myLine;
  }

  @Nullable
  public RubySuspensionLocation getLocation() {
    return myLocation;
  }

  /** The location takes part only through its kind and methods, which the debugger sends anew each time. */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof RubyPosition)) return false;
    final RubyPosition that = (RubyPosition)o;
    return myLine == that.myLine && myPath.equals(that.myPath) && Objects.equals(key(myLocation), key(that.myLocation));
  }

  @Override
  public int hashCode() {
    // The location is left out of the hash. Equal positions still hash alike, and a line-only key
    // shares a bucket with the located ones on that line.
    return 31 * myPath.hashCode() + myLine;
  }

  private static Object key(@Nullable RubySuspensionLocation location) {
    // For example, the type joined to the method list, as in "<type>:[each, map]". Two location
    // objects with the same type and methods compare equal.
    return location == null ? null : location.getType() + ":" + location.getLocationMethods();
  }

  @Override
  public String toString() {
    return myPath + ":" + myLine;
  }
}
