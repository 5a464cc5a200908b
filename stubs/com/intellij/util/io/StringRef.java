// Stand-in for the host platform's com.intellij.util.io.StringRef.
package com.intellij.util.io;

public class StringRef {
}
