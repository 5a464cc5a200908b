// Stand-in for the host platform's com.intellij.util.io.KeyDescriptor.
package com.intellij.util.io;

/** Writes and reads index keys, and compares them. */
public interface KeyDescriptor<T> extends DataExternalizer<T> {
  default int getHashCode(T value) {
    return value == null ? 0 : value.hashCode();
  }

  default boolean isEqual(T a, T b) {
    return java.util.Objects.equals(a, b);
  }
}
