/*
 * Numbers each file of a set by its position in the set's iteration order. It lazily builds a
 * comparator that sorts files by that number.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ObjectIntHashMap;

import java.util.Comparator;
import java.util.Set;

public class RubyProcessedFilesMap extends ObjectIntHashMap<VirtualFile> {
  private final Set<VirtualFile> myFiles;
  private Comparator<VirtualFile> myComparator;

  public RubyProcessedFilesMap(Set<VirtualFile> files) {
    myFiles = files;
    int i = 0;
    for (VirtualFile virtualFile : myFiles) {
      // Indices follow the set's iteration order, so the order the comparator gives depends on the
      // kind of set passed in.
      put(virtualFile, i++);
    }
  }

  public Set<VirtualFile> getFiles() {
    return myFiles;
  }

  public Comparator<VirtualFile> getComparator() {
    // Built once on first use and then reused.
    if (myComparator == null) {
      // files missing from the map (-1) are ordered after all known ones
      myComparator = (o1, o2) -> {
        final int value1 = get(o1);
        final int value2 = get(o2);
        if (value1 == -1 && value2 == -1) return 0;
        if (value1 == -1) return 1;
        if (value2 == -1) return -1;
        // Both indices are non-negative here, so subtracting them cannot overflow. For example,
        // indices 2 and 5 give -3.
        return value1 - value2;
      };
    }
    return myComparator;
  }
}
