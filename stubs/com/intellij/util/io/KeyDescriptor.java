// Stand-in for the host platform's com.intellij.util.io.KeyDescriptor.
package com.intellij.util.io;

public class KeyDescriptor<T> {
}
