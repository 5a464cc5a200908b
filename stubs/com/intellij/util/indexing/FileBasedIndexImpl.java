// Stand-in for the host platform's com.intellij.util.indexing.FileBasedIndexImpl.
package com.intellij.util.indexing;

public class FileBasedIndexImpl {
}
