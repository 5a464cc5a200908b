// Stand-in for the host platform's com.intellij.util.graph.DFSTBuilder.
package com.intellij.util.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Walks a graph depth first: numbers the nodes in reverse post-order (a topological order when there are no
 * cycles) and finds its strongly connected components (Tarjan's algorithm).
 */
public class DFSTBuilder<Node> {
  private final OutboundSemiGraph<Node> myGraph;
  private final List<Node> myOrder = new ArrayList<>();
  private final Map<Node, Integer> myNumbers = new HashMap<>();
  private final List<Collection<Node>> myComponents = new ArrayList<>();

  public DFSTBuilder(OutboundSemiGraph<Node> graph) {
    this(graph, null);
  }

  public DFSTBuilder(OutboundSemiGraph<Node> graph, Node entryNode) {
    myGraph = graph;
    List<Node> roots = new ArrayList<>();
    if (entryNode != null) roots.add(entryNode);
    roots.addAll(graph.getNodes());
    Set<Node> visited = new HashSet<>();
    List<Node> postOrder = new ArrayList<>();
    for (Node root : roots) {
      if (!visited.contains(root)) postOrder(root, visited, postOrder);
    }
    for (int i = postOrder.size() - 1; i >= 0; i--) {
      myNumbers.put(postOrder.get(i), myOrder.size());
      myOrder.add(postOrder.get(i));
    }
    tarjan(roots);
  }

  private void postOrder(Node root, Set<Node> visited, List<Node> postOrder) {
    List<Object[]> stack = new ArrayList<>();
    visited.add(root);
    myVisitNumbers.put(root, myVisitNumbers.size());
    stack.add(new Object[]{root, myGraph.getOut(root)});
    while (!stack.isEmpty()) {
      Object[] top = stack.get(stack.size() - 1);
      @SuppressWarnings("unchecked") Iterator<Node> out = (Iterator<Node>)top[1];
      if (out.hasNext()) {
        Node next = out.next();
        if (visited.add(next)) {
          myVisitNumbers.put(next, myVisitNumbers.size());
          stack.add(new Object[]{next, myGraph.getOut(next)});
        }
      }
      else {
        @SuppressWarnings("unchecked") Node node = (Node)top[0];
        postOrder.add(node);
        stack.remove(stack.size() - 1);
      }
    }
  }

  private void tarjan(List<Node> roots) {
    Map<Node, Integer> index = new HashMap<>();
    Map<Node, Integer> low = new HashMap<>();
    Set<Node> onStack = new HashSet<>();
    List<Node> stack = new ArrayList<>();
    int[] counter = {0};
    for (Node root : roots) {
      if (!index.containsKey(root)) strongConnect(root, index, low, onStack, stack, counter);
    }
  }

  /**
   * This recurses once per node along a path, so a long chain can overflow the call stack here.
   * The platform's builder keeps its own stack instead.
   */
  private void strongConnect(Node v, Map<Node, Integer> index, Map<Node, Integer> low, Set<Node> onStack, List<Node> stack, int[] counter) {
    index.put(v, counter[0]);
    low.put(v, counter[0]);
    counter[0]++;
    stack.add(v);
    onStack.add(v);
    for (Iterator<Node> it = myGraph.getOut(v); it.hasNext(); ) {
      Node w = it.next();
      if (!index.containsKey(w)) {
        strongConnect(w, index, low, onStack, stack, counter);
        low.put(v, Math.min(low.get(v), low.get(w)));
      }
      else if (onStack.contains(w)) {
        low.put(v, Math.min(low.get(v), index.get(w)));
      }
    }
    if (low.get(v).equals(index.get(v))) {
      Set<Node> component = new LinkedHashSet<>();
      Node w;
      do {
        w = stack.remove(stack.size() - 1);
        onStack.remove(w);
        component.add(w);
      }
      while (!java.util.Objects.equals(w, v));  // a graph may hold a null node (a dependency that no node matches)
      myComponents.add(component);
    }
  }

  public Node getNodeByNNumber(int n) {
    return myOrder.get(n);
  }

  public int getNumber(Node node) {
    Integer number = myNumbers.get(node);
    return number == null ? -1 : number;
  }

  public Comparator<Node> comparator() {
    return Comparator.comparingInt(this::getNumber);
  }

  /** The strongly connected components, each after the ones it leads to. */
  public Collection<Collection<Node>> getComponents() {
    return new ArrayList<>(myComponents);
  }

  /** The order of the node numbers (reverse post-order) when useNNumber is set, else the order in which the walk first reached the nodes. */
  public Comparator<Node> comparator(boolean useNNumber) {
    if (useNNumber) return comparator();
    return Comparator.comparingInt(node -> myVisitNumbers.getOrDefault(node, -1));
  }

  private final Map<Node, Integer> myVisitNumbers = new HashMap<>();
}
