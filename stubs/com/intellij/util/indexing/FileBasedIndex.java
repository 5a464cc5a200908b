// Stand-in for the host platform's com.intellij.util.indexing.FileBasedIndex.
package com.intellij.util.indexing;

public class FileBasedIndex {
}
