// Stand-in for the host platform's com.intellij.util.graph.GraphAlgorithms.
package com.intellij.util.graph;

import com.intellij.util.Chunk;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphAlgorithms {
  private static final GraphAlgorithms ourInstance = new GraphAlgorithms();

  public static GraphAlgorithms getInstance() {
    return ourInstance;
  }

  /** Adds to the set every node reachable from start, start included. */
  public <Node> void collectOutsRecursively(OutboundSemiGraph<Node> graph, Node start, Set<? super Node> set) {
    Deque<Node> stack = new ArrayDeque<>();
    if (!set.add(start)) return;
    stack.push(start);
    while (!stack.isEmpty()) {
      Node node = stack.pop();
      for (Iterator<Node> it = graph.getOut(node); it.hasNext(); ) {
        Node next = it.next();
        if (set.add(next)) stack.push(next);
      }
    }
  }

  /** The graph of the strongly connected components: an edge between two where some of their nodes have one. */
  public <Node> Graph<Chunk<Node>> computeSCCGraph(Graph<Node> graph) {
    DFSTBuilder<Node> builder = new DFSTBuilder<>(graph);
    List<Chunk<Node>> chunks = new ArrayList<>();
    Map<Node, Chunk<Node>> chunkOf = new HashMap<>();
    for (Collection<Node> component : builder.getComponents()) {
      Chunk<Node> chunk = new Chunk<>(new LinkedHashSet<>(component));
      chunks.add(chunk);
      for (Node node : component) chunkOf.put(node, chunk);
    }
    Map<Chunk<Node>, Set<Chunk<Node>>> outs = new LinkedHashMap<>();
    Map<Chunk<Node>, Set<Chunk<Node>>> ins = new LinkedHashMap<>();
    for (Chunk<Node> chunk : chunks) {
      outs.put(chunk, new LinkedHashSet<>());
      ins.put(chunk, new LinkedHashSet<>());
    }
    for (Chunk<Node> chunk : chunks) {
      for (Node node : chunk.getNodes()) {
        for (Iterator<Node> it = graph.getOut(node); it.hasNext(); ) {
          Chunk<Node> target = chunkOf.get(it.next());
          if (target != null && target != chunk) {
            outs.get(chunk).add(target);
            ins.get(target).add(chunk);
          }
        }
      }
    }
    return new Graph<Chunk<Node>>() {
      @Override
      public Collection<Chunk<Node>> getNodes() {
        return chunks;
      }

      @Override
      public Iterator<Chunk<Node>> getIn(Chunk<Node> n) {
        return ins.getOrDefault(n, Set.of()).iterator();
      }

      @Override
      public Iterator<Chunk<Node>> getOut(Chunk<Node> n) {
        return outs.getOrDefault(n, Set.of()).iterator();
      }
    };
  }
}
