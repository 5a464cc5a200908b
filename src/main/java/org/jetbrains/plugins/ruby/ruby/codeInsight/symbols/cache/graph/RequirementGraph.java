/*
 * Holds, as a graph, which Ruby files require which. The nodes are the Ruby files found in the
 * processed scope when the graph is built, and that set is fixed from then on. The constructor
 * resolves each file's requires against the load path into out and in edge lists, sharing one
 * lookup cache across all files. invalidateOutEdges later rewrites one node's edges under this
 * object's lock. While it does so, a fresh latch makes readers wait in syncData until the rewrite
 * ends.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.graph;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.Graph;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RequiresIndexExtension;
import org.jetbrains.plugins.ruby.ruby.lang.AbstractRubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiFileBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;

/**
 * Graph of require relations between Ruby files.
 * The nodes ({@code myNodes}) and their edges are computed when the object is instantiated;
 * the out edges of a single node can later be recomputed with {@link #invalidateOutEdges}.
 */
public class RequirementGraph implements Graph<VirtualFile> {

  @NotNull private final Project myProject;
  /**
   * Built from the load path by RFileUtil and passed to every require lookup.
   */
  @NotNull private final TObjectIntHashMap<VirtualFile> myLoadPath;
  @NotNull private final THashSet<VirtualFile> myNodes;
  @NotNull private final THashMap<VirtualFile, List<VirtualFile>> myOutEdges;
  @NotNull private final THashMap<VirtualFile, List<VirtualFile>> myInEdges;
  /**
   * Volatile because invalidateOutEdges swaps in a new latch, and readers must await the current
   * one.
   */
  @NotNull private volatile CountDownLatch myBarrier;

  public RequirementGraph(@NotNull Project project, @NotNull Collection<VirtualFile> loadPath) {
    myBarrier = new CountDownLatch(1);
    myLoadPath = RFileUtil.createMapByLoadpath(loadPath);
    myProject = project;
    myNodes = new THashSet<>();
    myOutEdges = new THashMap<>();
    myInEdges = new THashMap<>();

    // Only files of the Ruby file type in the processed scope become nodes; later updates never
    // add any.
    myNodes.addAll(FileTypeIndex.getFiles(RubyFileType.RUBY, RequiresIndexExtension.getProcessedScope(project)));

    PsiManager psiManager = PsiManager.getInstance(myProject);
    // Shared by every findFilesForName call during the bulk build, then cleared; single-node
    // updates pass no cache.
    Map<String, Collection<VirtualFile>> filesToProbeCache = new HashMap<>();

    for (VirtualFile node: myNodes) {
      addEdgesFor(psiManager, node, filesToProbeCache);
    }

    filesToProbeCache.clear();
    myBarrier.countDown();
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getNodes() {
    syncData();
    // Returns the stored set itself, not a copy.
    return myNodes;
  }

  @Override
  @NotNull
  public Iterator<VirtualFile> getIn(VirtualFile n) {
    syncData();
    // Locks the same monitor as invalidateOutEdges, so the list is never fetched while another
    // thread is rewriting edges.
    synchronized (this) {
      return myInEdges.getOrDefault(n, Collections.emptyList()).iterator();
    }
  }

  @Override
  @NotNull
  public Iterator<VirtualFile> getOut(VirtualFile n) {
    syncData();
    synchronized (this) {
      return myOutEdges.getOrDefault(n, Collections.emptyList()).iterator();
    }
  }

  /**
   * Invalidates the stored information so that the getIn and getOut return new results.
   *
   * CAUTION: synchronized!
   *
   * @param node the node to invalidate
   * @param newRequires requires for this node
   * @return true if the destinations of the node have changed
   */
  public synchronized boolean invalidateOutEdges(@NotNull VirtualFile node, @NotNull List<RequireInfo> newRequires) {
    syncData();

    if (!myNodes.contains(node)) {
      throw new IllegalArgumentException("No such node present in the graph");
    }

    PsiManager psiManager = PsiManager.getInstance(myProject);
    // The given requires are used instead of reading them again from the file's PSI.
    List<VirtualFile> newDestinations = getDestinations(psiManager, node, newRequires, null);
    List<VirtualFile> oldDestinations = myOutEdges.getOrDefault(node, Collections.emptyList());

    // List equality depends on order, so the same files in a different order still count as a
    // change and the edges are rebuilt.
    if (newDestinations.equals(oldDestinations)) {
      return false;
    }

    myBarrier = new CountDownLatch(1);

    for (VirtualFile destination: oldDestinations) {
      // List.remove(Object) drops one occurrence of the node from each old destination's in-list.
      myInEdges.get(destination).remove(node);
    }

    // Clears the stored list in place, so addEdge below appends to the same list object that
    // myOutEdges still holds.
    oldDestinations.clear();

    for (VirtualFile destination: newDestinations) {
      addEdge(myOutEdges, node, destination);
      addEdge(myInEdges, destination, node);
    }

    myBarrier.countDown();
    return true;
  }

  private void addEdgesFor(
    @NotNull PsiManager psiManager,
    @NotNull VirtualFile virtualFile,
    @Nullable Map<String, Collection<VirtualFile>> filesToProbeCache
  ) {
    // Passing null requires makes getDestinations read them from the file's PSI.
    for (VirtualFile destination: getDestinations(psiManager, virtualFile, null, filesToProbeCache)) {
      addEdge(myOutEdges, virtualFile, destination);
      addEdge(myInEdges, destination, virtualFile);
    }
  }

  @NotNull
  private List<VirtualFile> getDestinations(
    @NotNull PsiManager psiManager,
    @NotNull VirtualFile virtualFile,
    @Nullable List<RequireInfo> requires,
    @Nullable Map<String, Collection<VirtualFile>> filesToProbeCache
  ) {
    if (requires == null) {
      PsiFile psiFile = psiManager.findFile(virtualFile);
      // A file whose PSI is not an RPsiFileBase gets no outgoing edges.
      if (!(psiFile instanceof RPsiFileBase)) {
        return Collections.emptyList();
      }
      requires = ((RPsiFileBase) psiFile).getRequires();
    }

    ArrayList<VirtualFile> result = new ArrayList<>();

    for (RequireInfo require: requires) {
      boolean isRelative = require.isRelative();
      Collection<? extends VirtualFile> filesForName = RFileUtil.findFilesForName(
        psiManager.getProject(),
        myLoadPath,
        require.getPath(),
        virtualFile,
        isRelative,
        filesToProbeCache
      );

      // A relative require that resolves to nothing is tried again as a non-relative lookup
      // through the load path.
      if (isRelative && filesForName.isEmpty()) {
        filesForName = RFileUtil.findFilesForName(
          psiManager.getProject(),
          myLoadPath,
          require.getPath(),
          virtualFile,
          false,
          filesToProbeCache
        );
      }

      // Only files with a Ruby file type are kept. Results follow the order of the requires, and a
      // file required twice appears twice.
      filesForName
              .stream()
              .filter(file -> file.getFileType() instanceof AbstractRubyFileType)
              .forEachOrdered(result::add);
    }

    return result;
  }

  private static void addEdge(
      @NotNull Map<VirtualFile, List<VirtualFile>> map,
      @NotNull VirtualFile from,
      @NotNull VirtualFile to
  ) {
    // A concurrent list is created on first use for each key, so readers can iterate it while
    // edges are appended.
    map.computeIfAbsent(from, k -> ContainerUtil.createConcurrentList());
    map.get(from).add(to);
  }

  private void syncData() {
    try {
      // Blocks until the current latch opens; an interrupt ends the wait early and is otherwise
      // ignored.
      myBarrier.await();
    } catch (InterruptedException ignored) {}
  }
}
