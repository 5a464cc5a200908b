// Stand-in for the host platform's com.intellij.lang.surroundWith.SurroundDescriptor.
package com.intellij.lang.surroundWith;

public interface SurroundDescriptor {
}
