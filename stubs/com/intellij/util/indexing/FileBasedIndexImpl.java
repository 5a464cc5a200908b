// Stand-in for the host platform's com.intellij.util.indexing.FileBasedIndexImpl.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import standin.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Indexes on demand: a file's data for an index is computed by the index's indexer when asked for, and kept
 * until the file changes (its modification stamp) or a rebuild is asked for. The files searched are those of
 * the project's content and of its libraries and SDKs that the scope holds.
 */
public class FileBasedIndexImpl extends FileBasedIndex {
  static final FileBasedIndexImpl INSTANCE = new FileBasedIndexImpl();

  private final Map<ID<?, ?>, FileBasedIndexExtension<?, ?>> myExtensions = new ConcurrentHashMap<>();
  private final Map<ID<?, ?>, Map<VirtualFile, Object[]>> myData = new ConcurrentHashMap<>();
  private final Map<Project, Listing> myListings = new ConcurrentHashMap<>();
  private boolean myLoaded;

  private synchronized void load() {
    if (myLoaded) return;
    myLoaded = true;
    for (Object extension : Host.get().extensions("com.intellij.fileBasedIndex")) {
      if (extension instanceof FileBasedIndexExtension) register((FileBasedIndexExtension<?, ?>)extension);
    }
  }

  public void register(FileBasedIndexExtension<?, ?> extension) {
    myExtensions.put(extension.getName(), extension);
  }

  @SuppressWarnings("unchecked")
  private <K, V> FileBasedIndexExtension<K, V> extension(ID<K, V> id) {
    load();
    return (FileBasedIndexExtension<K, V>)myExtensions.get(id);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K, V> Map<K, V> getFileData(ID<K, V> id, VirtualFile file, Project project) {
    FileBasedIndexExtension<K, V> extension = extension(id);
    if (extension == null || file == null || !file.isValid()) return Collections.emptyMap();
    if (file.isDirectory() && !extension.indexDirectories()) return Collections.emptyMap();
    if (!extension.getInputFilter().acceptInput(file)) return Collections.emptyMap();
    Map<VirtualFile, Object[]> data = myData.computeIfAbsent(id, i -> new ConcurrentHashMap<>());
    Object[] cached = data.get(file);
    long stamp = file.getModificationStamp();
    if (cached != null && (Long)cached[0] == stamp) return (Map<K, V>)cached[1];
    Map<K, V> map = extension.getIndexer().map(new FileContent(file, project));
    if (map == null) map = Collections.emptyMap();
    // Index data live only in memory here; the platform keeps them on disk across restarts.
    data.put(file, new Object[]{stamp, map, -1L});
    return map;
  }

  private static Collection<VirtualFile> roots(Project project) {
    Set<VirtualFile> roots = new LinkedHashSet<>();
    roots.addAll(List.of(ProjectRootManager.getInstance(project).getContentRoots()));
    roots.addAll(List.of(OrderEnumerator.orderEntries(project).getClassesRoots()));
    roots.addAll(List.of(OrderEnumerator.orderEntries(project).getSourceRoots()));
    return roots;
  }

  /**
   * A project's roots, the files under them and, per index, the files it reads and those that hold each key, as listed
   * at a count of the file watcher.
   */
  private record Listing(long count, Collection<VirtualFile> roots, List<VirtualFile> files, Set<VirtualFile> folders,
                         Map<ID<?, ?>, List<VirtualFile>> read, Map<ID<?, ?>, Map<Object, List<VirtualFile>>> keys) {
  }

  /** The files under the project's roots, listed again when the roots change or the file watcher has seen a change. */
  private Listing listing(Project project) {
    Collection<VirtualFile> roots = roots(project);
    long count = FileChangeWatcher.getModificationCount();
    Listing listing = myListings.get(project);
    if (listing != null && listing.count() == count && listing.roots().equals(roots)) return listing;
    listing = new Listing(count, roots, new ArrayList<>(), new LinkedHashSet<>(), new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
    Set<VirtualFile> seen = new LinkedHashSet<>();
    for (VirtualFile root : roots) {
      Listing current = listing;
      VfsUtilCore.processFilesRecursively(root, file -> {
        if (!seen.add(file)) return true;
        current.files().add(file);
        if (file.isDirectory()) {
          current.folders().add(file);
          FileChangeWatcher.watch(file);
        }
        return true;
      });
    }
    myListings.put(project, listing);
    return listing;
  }

  /** The files in the scope that the index reads; with a key, those of them whose data hold the key. */
  private <K, V> void forEachFile(ID<K, V> id, K key, GlobalSearchScope scope, Project project, java.util.function.Consumer<VirtualFile> consumer) {
    FileBasedIndexExtension<K, V> extension = extension(id);
    if (extension == null || project == null) return;
    Listing listing = listing(project);
    List<VirtualFile> read = listing.read().computeIfAbsent(id, i -> listing.files().stream()
      .filter(file -> (!listing.folders().contains(file) || extension.indexDirectories()) && extension.getInputFilter().acceptInput(file)).toList());
    List<VirtualFile> files = key == null ? read : listing.keys().computeIfAbsent(id, i -> filesByKey(id, read, project)).getOrDefault(key, List.of());
    for (VirtualFile file : files) {
      if (scope == null || scope.contains(file)) consumer.accept(file);
    }
  }

  private <K, V> Map<Object, List<VirtualFile>> filesByKey(ID<K, V> id, List<VirtualFile> files, Project project) {
    Map<Object, List<VirtualFile>> result = new java.util.HashMap<>();
    for (VirtualFile file : files) {
      for (K key : data(id, file, project).keySet()) result.computeIfAbsent(key, k -> new ArrayList<>()).add(file);
    }
    return result;
  }

  /** A listed file's data: its stamp is read again only when the file watcher has seen a change since it was last read. */
  @SuppressWarnings("unchecked")
  private <K, V> Map<K, V> data(ID<K, V> id, VirtualFile file, Project project) {
    Listing listing = myListings.get(project);
    long count = listing == null ? -2 : listing.count();
    Object[] cached = myData.computeIfAbsent(id, i -> new ConcurrentHashMap<>()).get(file);
    if (cached != null && (Long)cached[2] == count) return (Map<K, V>)cached[1];
    Map<K, V> map = getFileData(id, file, project);
    cached = myData.get(id).get(file);
    if (cached != null) cached[2] = count;
    return map;
  }

  private static Project project(GlobalSearchScope scope) {
    Project project = scope == null ? null : scope.getProject();
    return project != null ? project : Host.get().project;
  }

  @Override
  public <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    Project project = project(filter);
    List<V> result = new ArrayList<>();
    forEachFile(indexId, dataKey, filter, project, file -> {
      Map<K, V> map = data(indexId, file, project);
      if (map.containsKey(dataKey)) result.add(map.get(dataKey));
    });
    return result;
  }

  @Override
  public <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    Project project = project(filter);
    List<VirtualFile> result = new ArrayList<>();
    forEachFile(indexId, dataKey, filter, project, file -> {
      if (data(indexId, file, project).containsKey(dataKey)) result.add(file);
    });
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K> Collection<K> getAllKeys(ID<K, ?> indexId, Project project) {
    Set<K> result = new LinkedHashSet<>();
    ID<K, Object> id = (ID<K, Object>)indexId;
    forEachFile(id, null, null, project, file -> result.addAll(data(id, file, project).keySet()));
    return result;
  }

  @Override
  public void requestRebuild(ID<?, ?> indexId) {
    // The data are dropped at once; the platform instead rebuilds the index in the background.
    myData.remove(indexId);
    myListings.clear();
  }

  @Override
  public void requestReindex(VirtualFile file) {
    for (Map<VirtualFile, Object[]> data : myData.values()) data.remove(file);
    myListings.clear();
  }

  /**
   * A stamp that changes whenever a file that the index reads is added, removed or changed: the
   * paths and modification stamps of those files, combined.
   */
  public <K, V> long getIndexModificationStamp(ID<K, V> indexId, Project project) {
    long[] stamp = {0};
    forEachFile(indexId, null, null, project, file -> stamp[0] = stamp[0] * 31 + file.getPath().hashCode() * 17L + file.getModificationStamp());
    return stamp[0];
  }
}
