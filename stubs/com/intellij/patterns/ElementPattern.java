// Stand-in for the host platform's com.intellij.patterns.ElementPattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/** A test on an object: its class and the conditions added to the pattern. */
public interface ElementPattern<T> {
  boolean accepts(Object o);

  boolean accepts(Object o, ProcessingContext context);
}
