// Stand-in for the host platform's com.intellij.util.io.DataExternalizer.
package com.intellij.util.io;

public interface DataExternalizer<T> {
}
