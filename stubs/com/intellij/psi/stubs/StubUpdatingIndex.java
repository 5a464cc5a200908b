// Stand-in for the host platform's com.intellij.psi.stubs.StubUpdatingIndex.
package com.intellij.psi.stubs;

import com.intellij.util.indexing.ID;

/** The index that keeps the files' stubs; rebuilding it rebuilds every stub index. */
public final class StubUpdatingIndex {
  public static final ID<Integer, Object> INDEX_ID = ID.create("Stubs");

  private StubUpdatingIndex() {
  }
}
