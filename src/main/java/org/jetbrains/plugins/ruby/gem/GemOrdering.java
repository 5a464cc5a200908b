/*
 * Sorts source files by where their gem sits in the dependency graph between gems. create indexes
 * gems by list position, builds a gem comparator from the edges, and maps each directory under a
 * gem library's source roots to its gem. The edge and library lists must run parallel to the gem
 * list. getComparator then ranks a file by the gem that owns its parent directory.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.graph.DFSTBuilder;
import com.intellij.util.graph.OutboundSemiGraph;

import gnu.trove.THashMap;
import gnu.trove.TObjectIntHashMap;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class GemOrdering {

  @NotNull
  private final Map<VirtualFile, GemInfo> myFile2Gem;

  @NotNull
  private final Comparator<? super GemInfo> myComparator;

  private GemOrdering(@NotNull Map<VirtualFile, GemInfo> file2Gem, @NotNull Comparator<? super GemInfo> comparator) {
    myFile2Gem = file2Gem;
    myComparator = comparator;
  }

  /**
   * The comparator looks only at the file's parent, so a file sorts with the gem that owns its
   * containing directory.
   */
  public @NotNull Comparator<VirtualFile> getComparator() {
    return (a, b) -> {

      var first = myFile2Gem.get(a.getParent());
      var second = myFile2Gem.get(b.getParent());

      if (first == null & second == null) {
        return 0;
      }
      // Files inside a gem's sources come before any file outside every gem; two files outside
      // every gem compare equal.
      if (first != null && second == null) {
        return -1;
      }
      if (first == null) {
        return 1;
      }
      return myComparator.compare(first, second);
    };

  }

  public static @NotNull GemOrdering create(@NotNull List<GemInfo> gems,
                                            @NotNull List<? extends List<GemInfo>> edges,
                                            @NotNull List<? extends Library> libraries) {

    // Each gem's position in the list is its id, which indexes into both edges and libraries.
    var myGem2Id = new TObjectIntHashMap<GemInfo>();

    for (var i = 0; i < gems.size(); i++) {
      myGem2Id.put(gems.get(i), i);
    }

    var ordering = buildOrdering(gems, edges, myGem2Id);

    Map<VirtualFile, GemInfo> myFile2Gem = new THashMap<>();

    // libraries are indexed like gems; every source directory maps to its gem
    for (int i = 0; i < libraries.size(); i++) {
      int idx = i;
      Library library = libraries.get(i);
      // a gem without a library has no sources to map
      if (library == null) {
        continue;
      }
      for (var virtualFile : library.getFiles(OrderRootType.SOURCES)) {
        VfsUtil.processFileRecursivelyWithoutIgnored(virtualFile, it -> {
          if (it.isDirectory()) {
            // If source trees of two libraries overlap, the later library's gem overwrites the
            // directory's entry.
            myFile2Gem.put(it, gems.get(idx));
          }
          return true;
        });
      }
    }
    return new GemOrdering(myFile2Gem, ordering);
  }

  private static @NotNull Comparator<GemInfo> buildOrdering(@NotNull List<GemInfo> gems,
                                                            @NotNull List<? extends List<GemInfo>> edges,
                                                            @NotNull TObjectIntHashMap<GemInfo> myGem2Id) {

    new THashMap<>();

    var graph = new OutboundSemiGraph<GemInfo>() {
      @Override
      public @NotNull Collection<GemInfo> getNodes() {
        return gems;
      }

      @Override
      public @NotNull Iterator<GemInfo> getOut(GemInfo n) {
        // A gem's outgoing edges are the list at that gem's index in edges.
        return edges.get(myGem2Id.get(n)).iterator();
      }
    };

    var dfsBuilder = new DFSTBuilder<>(graph);

    // Reversing the DFSTBuilder's order flips the comparison of every pair of gems.
    return dfsBuilder.comparator().reversed();
  }
}
