// Stand-in for the host platform's com.intellij.openapi.util.ModificationTracker.
package com.intellij.openapi.util;

public interface ModificationTracker {
  ModificationTracker NEVER_CHANGED = () -> 0;
  ModificationTracker EVER_CHANGED = new ModificationTracker() {
    private long myCount;

    @Override
    public synchronized long getModificationCount() {
      return myCount++;
    }
  };

  long getModificationCount();
}
