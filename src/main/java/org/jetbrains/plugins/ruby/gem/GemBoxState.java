/*
 * Keeps one box's gems keyed by URL, plus a set of gems removed since the last library update.
 * Both are handed to callbacks under a fair read-write lock: doWrite runs under the write lock and
 * compute under the read lock.
 */
package org.jetbrains.plugins.ruby.gem;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

final class GemBoxState {
  private final Map<String, GemInfo> myGemsMap = new THashMap<>();
  private final Set<GemInfo> myOldGemsSet = new THashSet<>();
  private final ReentrantReadWriteLock myLock = new ReentrantReadWriteLock(true);

  void doWrite(@NotNull BiConsumer<? super Map<String, GemInfo>, ? super Set<GemInfo>> consumer) {
    ReentrantReadWriteLock.WriteLock writeLock = myLock.writeLock();
    writeLock.lock();
    try {
      consumer.accept(myGemsMap, myOldGemsSet);
    }
    finally {
      writeLock.unlock();
    }
  }

  <T> T compute(@NotNull BiFunction<? super Map<String, GemInfo>, ? super Set<GemInfo>, T> computable) {
    // The read lock cannot be upgraded, so calling doWrite from inside compute would block
    // forever. Nested doWrite calls work.
    ReentrantReadWriteLock.ReadLock readLock = myLock.readLock();
    readLock.lock();
    try {
      return computable.apply(myGemsMap, myOldGemsSet);
    }
    finally {
      readLock.unlock();
    }
  }
}
