// Stand-in for the host platform's com.intellij.psi.util.CachedValue.
package com.intellij.psi.util;

/** A value computed again when one of its dependencies has changed. */
public interface CachedValue<T> {
  T getValue();

  boolean hasUpToDateValue();

  CachedValueProvider<T> getValueProvider();
}
