// Stand-in for the host platform's com.intellij.util.containers.TreeTraversal.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** An order in which to walk a tree, given the children of a node. */
public abstract class TreeTraversal {
  private final String myName;

  protected TreeTraversal(String name) {
    myName = name;
  }

  /**
   * This builds the whole list at once. The platform's traversals yield nodes lazily, so stopping
   * early there visits fewer nodes.
   */
  public abstract <T> List<T> traverse(T root, Function<? super T, ? extends Iterable<? extends T>> children);

  /** Every node, parents before children. */
  public static final TreeTraversal PRE_ORDER_DFS = new TreeTraversal("PRE_ORDER_DFS") {
    @Override
    public <T> List<T> traverse(T root, Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      walk(root, children, result, false);
      return result;
    }
  };

  /** Only the leaves, left to right. */
  public static final TreeTraversal LEAVES_DFS = new TreeTraversal("LEAVES_DFS") {
    @Override
    public <T> List<T> traverse(T root, Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      walk(root, children, result, true);
      return result;
    }
  };

  /** Every node, level by level. */
  public static final TreeTraversal PLAIN_BFS = new TreeTraversal("PLAIN_BFS") {
    @Override
    public <T> List<T> traverse(T root, Function<? super T, ? extends Iterable<? extends T>> children) {
      List<T> result = new ArrayList<>();
      Deque<T> queue = new ArrayDeque<>();
      queue.add(root);
      while (!queue.isEmpty()) {
        T node = queue.poll();
        result.add(node);
        for (T child : children.fun(node)) queue.add(child);
      }
      return result;
    }
  };

  private static <T> void walk(T node, Function<? super T, ? extends Iterable<? extends T>> children, List<T> result, boolean leavesOnly) {
    boolean hasChildren = false;
    if (!leavesOnly) result.add(node);
    for (T child : children.fun(node)) {
      hasChildren = true;
      walk(child, children, result, leavesOnly);
    }
    if (leavesOnly && !hasChildren) result.add(node);
  }

  @Override
  public String toString() {
    return myName;
  }
}
