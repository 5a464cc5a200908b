// Stand-in for the host platform's com.intellij.util.io.EnumeratorStringDescriptor.
package com.intellij.util.io;

public class EnumeratorStringDescriptor {
}
