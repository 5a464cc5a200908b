// Stand-in for the host platform's com.intellij.util.indexing.ID.
package com.intellij.util.indexing;

public class ID<T, U> {
}
