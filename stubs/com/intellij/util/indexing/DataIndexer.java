// Stand-in for the host platform's com.intellij.util.indexing.DataIndexer.
package com.intellij.util.indexing;

public class DataIndexer<T, U, V> {
}
