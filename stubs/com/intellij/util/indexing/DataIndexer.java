// Stand-in for the host platform's com.intellij.util.indexing.DataIndexer.
package com.intellij.util.indexing;

import java.util.Map;

/** Maps one input (a file's content) to the index's keys and values. */
@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  Map<Key, Value> map(Data inputData);
}
