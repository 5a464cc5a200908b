/*
 * Shared base for name implementations: it holds the "::" delimiter and a weak string interner for
 * name parts, and defines equality and hashing over the raw path. Subclasses supply the path, its
 * color bytes and the factory that Serialization uses to read and write them.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.containers.Interner;
import com.intellij.util.containers.WeakStringInterner;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class FQNBase implements FQN {
  static final String SYMBOL_DELIMITER = "::";
  static final Interner<String> INTERNER = new WeakStringInterner();

  /**
   * -1 means "not computed yet"; a path whose real hash is -1 is simply recomputed on each call.
   */
  private volatile int myHashCode = -1;

  @NotNull
  abstract List<String> getRawPath();

  @NotNull
  abstract byte[] getPathColors();

  @NotNull
  protected abstract SerializationFactory getSerializationFactory();

  @Override
  public boolean equals(Object o) {
    // Only the runtime class and the raw path are compared here.
    if (o == null || getClass() != o.getClass()) return false;
    final List<String> thisPath = getRawPath();
    final List<String> thatPath = ((FQNBase)o).getRawPath();
    if (thisPath.size() != thatPath.size()) return false;
    final Iterator<String> thisIterator = thisPath.iterator();
    final Iterator<String> thatIterator = thatPath.iterator();
    while (thisIterator.hasNext()) {
      // Parts are compared by identity, so equal names match only when both paths hold the same
      // interned instances, as Builder produces through INTERNER.
      if (thisIterator.next() != thatIterator.next()) return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    if (myHashCode != -1) return myHashCode;
    // The cache write may race between threads, but every thread computes the same value from the
    // path.
    return myHashCode = getRawPath().hashCode();
  }

  protected interface SerializationFactory {
    void serialize(@NotNull FQN fqn, @NotNull StubOutputStream dataStream) throws IllegalArgumentException, IOException;

    @NotNull
    FQN deserialize(@NotNull StubInputStream stream) throws IllegalArgumentException, IOException;
  }
}
