// Stand-in for the host platform's com.intellij.codeInsight.completion.OffsetMap.
package com.intellij.codeInsight.completion;

import java.util.HashMap;
import java.util.Map;

/** Named offsets in the document that completion works on. */
public class OffsetMap {
  private final Map<OffsetKey, Integer> myOffsets = new HashMap<>();

  public int getOffset(OffsetKey key) {
    Integer offset = myOffsets.get(key);
    // Plain ints here; the host's offsets follow edits.
    return offset == null ? -1 : offset;
  }

  public void addOffset(OffsetKey key, int offset) {
    myOffsets.put(key, offset);
  }

  public boolean containsOffset(OffsetKey key) {
    return myOffsets.containsKey(key);
  }
}
