// Stand-in for the profiler framework's com.intellij.profiler.DummyCallTreeBuilder.
package com.intellij.profiler;

import com.intellij.profiler.model.ThreadInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds a call tree per thread from sampled stacks (outermost frame first), counting samples at each node. */
public class DummyCallTreeBuilder<T> {
  /** A call tree node: a frame, how many samples passed through it, and its callees. */
  public static final class Node<T> {
    private final T myElement;
    private long myCount;
    private final Map<T, Node<T>> myChildren = new LinkedHashMap<>();

    Node(T element) {
      myElement = element;
    }

    public T getElement() {
      return myElement;
    }

    public long getCount() {
      return myCount;
    }

    public List<Node<T>> getChildren() {
      return new ArrayList<>(myChildren.values());
    }
  }

  private final Map<ThreadInfo, Node<T>> myRoots = new LinkedHashMap<>();

  public void addStack(ThreadInfo thread, List<? extends T> stack, long count) {
    Node<T> node = myRoots.computeIfAbsent(thread, t -> new Node<>(null));
    node.myCount += count;
    for (T element : stack) {
      node = node.myChildren.computeIfAbsent(element, e -> new Node<>(e));
      node.myCount += count;
    }
  }

  public Map<ThreadInfo, Node<T>> getRoots() {
    return myRoots;
  }
}
