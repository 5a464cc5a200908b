// Stand-in for the host platform's com.intellij.util.diff.FlyweightCapableTreeStructure.
package com.intellij.util.diff;

import com.intellij.openapi.util.Ref;

/** A tree of light nodes, read from the root down. */
public interface FlyweightCapableTreeStructure<T> {
  T getRoot();

  T getParent(T node);

  /** Puts the node's children into the ref and returns how many there are. */
  int getChildren(T parent, Ref<T[]> into);

  /** The text of the node. */
  CharSequence toString(T node);
}
