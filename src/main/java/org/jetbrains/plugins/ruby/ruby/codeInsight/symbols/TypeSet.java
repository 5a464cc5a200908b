/*
 * Holds an unmodifiable, insertion-ordered set of Type values built from varargs or from a
 * collection. union and intersect never change a set: they return a new TypeSet, or this one or
 * EMPTY when the result is already at hand. Equality, hashing and toString all follow the set's
 * contents.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable set of symbol kinds.
 */
public final class TypeSet implements Iterable<Type> {
  public static final TypeSet EMPTY = new TypeSet();

  @NotNull
  private final Set<Type> myTypes;

  public TypeSet(@NotNull Type... types) {
    // LinkedHashSet drops duplicates and keeps first-seen order, so (MODULE, CLASS, MODULE) holds
    // [MODULE, CLASS], which is also the toString order.
    Set<Type> set = new LinkedHashSet<>();
    Collections.addAll(set, types);
    myTypes = Collections.unmodifiableSet(set);
  }

  public TypeSet(@NotNull Collection<Type> types) {
    // The collection is copied, so later changes to the caller's collection do not reach this set.
    myTypes = Collections.unmodifiableSet(new LinkedHashSet<>(types));
  }

  public boolean contains(@Nullable Type type) {
    return type != null && myTypes.contains(type);
  }

  public boolean isEmpty() {
    return myTypes.isEmpty();
  }

  public int size() {
    return myTypes.size();
  }

  @NotNull
  public TypeSet union(@NotNull TypeSet other) {
    // Nothing to add, so this instance is reused.
    if (other.myTypes.isEmpty()) return this;
    Set<Type> set = new LinkedHashSet<>(myTypes);
    set.addAll(other.myTypes);
    return new TypeSet(set);
  }

  @NotNull
  public TypeSet union(@NotNull Type type) {
    // Returns this when the type is already present, so no new set is built.
    return contains(type) ? this : union(type.asSet());
  }

  @NotNull
  public TypeSet intersect(@NotNull TypeSet other) {
    Set<Type> set = new LinkedHashSet<>(myTypes);
    set.retainAll(other.myTypes);
    // An empty result is the shared EMPTY; equals compares contents, so it still equals any other
    // empty TypeSet.
    return set.isEmpty() ? EMPTY : new TypeSet(set);
  }

  @NotNull
  public Set<Type> getTypes() {
    // This is the unmodifiable view, so a caller cannot change it through the result.
    return myTypes;
  }

  @NotNull
  @Override
  public Iterator<Type> iterator() {
    return myTypes.iterator();
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof TypeSet && myTypes.equals(((TypeSet)o).myTypes);
  }

  @Override
  public int hashCode() {
    return myTypes.hashCode();
  }

  @Override
  public String toString() {
    return myTypes.toString();
  }
}
