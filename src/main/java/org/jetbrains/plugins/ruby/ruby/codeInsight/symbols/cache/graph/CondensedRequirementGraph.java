/*
 * Lists, for one file, every file it transitively requires, using a graph whose nodes are chunks
 * (groups) of files. The constructor maps each file to its chunk and then opens a latch. getAnswer
 * waits on that latch, finds the file's chunk and walks the outgoing chunk edges depth first.
 * Files of reached chunks are listed before the starting chunk's own files.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.graph;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.util.Chunk;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.Graph;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CondensedRequirementGraph {
  @NotNull
  private final Graph<Chunk<VirtualFile>> myCondensedGraph;
  @NotNull
  private final Map<VirtualFile, Chunk<VirtualFile>> myFileToChunk;
  @NotNull
  private final Map<Chunk<VirtualFile>, List<VirtualFile>> myAnswers;
  @NotNull
  private final CountDownLatch myBarrier;

  /**
   * The latch opens only at the end of the constructor, after the file-to-chunk map is filled.
   */
  public CondensedRequirementGraph(@NotNull Graph<Chunk<VirtualFile>> condensedGraph) {
    myBarrier = new CountDownLatch(1);
    myCondensedGraph = condensedGraph;
    myFileToChunk = new THashMap<>();
    myAnswers = ContainerUtil.newConcurrentMap();

    for (Chunk<VirtualFile> chunk : condensedGraph.getNodes()) {
      for (VirtualFile file: chunk.getNodes()) {
        myFileToChunk.put(file, chunk);
      }
    }

    myBarrier.countDown();
  }

  @NotNull
  public Collection<VirtualFile> getAnswer(@Nullable VirtualFile file) {
    // Files without an id are never looked up and get an empty result.
    if (!(file instanceof VirtualFileWithId)) {
      return Collections.emptyList();
    }

    try {
      myBarrier.await();
    } catch (InterruptedException ignored) {}

    Chunk<VirtualFile> chunk = myFileToChunk.get(file);

    // A file that belongs to no chunk of the graph yields an empty result.
    if (chunk == null) {
      return Collections.emptyList();
    }

    // A fresh visited set and result list are used on each call, so separate queries share no walk
    // state.
    List<VirtualFile> answer =  getAnswer(chunk, new THashSet<>(), new ArrayList<>());
    myAnswers.put(chunk, answer);
    return answer;
  }

  @NotNull
  private List<VirtualFile> getAnswer(@NotNull Chunk<VirtualFile> chunk,
                                      @NotNull Set<VirtualFile> visitedChunkRepresentatives,
                                      @NotNull List<VirtualFile> mutableResultContainer) {
    // A chunk is marked by its first file, and neighbours are checked by that same first file;
    // marking before descending keeps a chunk reached by two paths from being listed twice.
    visitedChunkRepresentatives.add(chunk.getNodes().iterator().next());
    myCondensedGraph.getOut(chunk).forEachRemaining(
      next -> {
        if (!visitedChunkRepresentatives.contains(next.getNodes().iterator().next())) {
          getAnswer(next, visitedChunkRepresentatives, mutableResultContainer);
        }
      }
    );
    // Files are appended only after all unvisited successors, so for chunks A -> B -> C the list
    // reads C's files, then B's, then A's.
    mutableResultContainer.addAll(chunk.getNodes());
    return mutableResultContainer;
  }
}
