// Stand-in for the host platform's com.intellij.util.indexing.FileBasedIndexExtension.
package com.intellij.util.indexing;

public class FileBasedIndexExtension<T, U> {
}
