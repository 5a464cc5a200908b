// Stand-in for the host platform's com.intellij.psi.stubs.StubIndexImpl.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileChangeWatcher;

import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Indexes the project's files and its modules' libraries (the gems that the module uses) by walking
 * their trees: every node whose type is a stub element type gets its stub made, and the stub's element
 * type puts it into the indexes. A file is indexed on the first query after the start and again when
 * its PSI has changed since; a file that fails to index is logged and left out.
 */
public class StubIndexImpl extends StubIndex {
  private static final Logger LOG = Logger.getInstance(StubIndexImpl.class);
  private static final StubIndexImpl ourInstance = new StubIndexImpl();

  private final Map<Project, ProjectIndex> myIndexes = new ConcurrentHashMap<>();

  public static StubIndexImpl getInstanceImpl() {
    return ourInstance;
  }

  /** What one file gave: per index, the keys and their elements. */
  private static final class FileData {
    final long myStamp;
    final Map<StubIndexKey<?, ?>, Map<Object, List<PsiElement>>> myEntries = new HashMap<>();

    FileData(long stamp) {
      myStamp = stamp;
    }
  }

  private static final class ProjectIndex {
    final Map<VirtualFile, FileData> myFiles = new LinkedHashMap<>();
    final Map<StubIndexKey<?, ?>, Long> myStamps = new HashMap<>();
    /** The library roots' urls when their files were last listed, and those files: a library's files do not change. */
    List<String> myLibraryUrls = List.of();
    final Set<VirtualFile> myLibraryFiles = new LinkedHashSet<>();
    boolean myLibraryFilesIndexed;
    /** The counts of the file watcher, of PSI changes and of root changes when the index was last brought up to date. */
    long myCount = -1;
    /** Per index, the files whose entries hold each key: made on the first query after the index was brought up to date. */
    final Map<StubIndexKey<?, ?>, Map<Object, List<VirtualFile>>> myFilesByKey = new HashMap<>();
  }

  private synchronized ProjectIndex update(Project project) {
    ProjectIndex index = myIndexes.computeIfAbsent(project, p -> new ProjectIndex());
    long count = FileChangeWatcher.getModificationCount() + PsiManagerImpl.getModificationCount() + ProjectRootManager.getInstance(project).getModificationCount();
    if (index.myCount == count) return index;
    index.myFilesByKey.clear();
    Set<VirtualFile> seen = new LinkedHashSet<>();
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root != null) collectFiles(root, seen);
    for (VirtualFile shipped : shippedSdkRoots(project)) collectFiles(shipped, seen);
    Set<VirtualFile> libraries = libraryFiles(project, index);
    index.myFiles.keySet().removeIf(file -> {
      if (seen.contains(file) || libraries.contains(file)) return false;
      bumpAll(index, index.myFiles.get(file));
      return true;
    });
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : seen) indexIfChanged(index, manager.findFile(file));
    if (!index.myLibraryFilesIndexed) {
      // a library's files are indexed once, after its roots are listed
      for (VirtualFile file : libraries) indexIfChanged(index, manager.findFile(file));
      index.myLibraryFilesIndexed = true;
    }
    index.myCount = count;
    return index;
  }

  private static void indexIfChanged(ProjectIndex index, PsiFile psiFile) {
    if (!(psiFile instanceof PsiFileImpl impl) || !(impl.getContentElementType() instanceof IStubFileElementType)) return;
    VirtualFile file = psiFile.getVirtualFile();
    FileData old = index.myFiles.get(file);
    if (old != null && old.myStamp == psiFile.getModificationStamp()) return;
    FileData data;
    try {
      data = indexFile(psiFile);
    }
    catch (ProcessCanceledException e) {
      throw e;
    }
    catch (RuntimeException e) {
      // as the host does: the failure is logged, the file gives nothing, and the other files are indexed
      LOG.error("Cannot index " + file.getPath() + ": " + e);
      data = new FileData(psiFile.getModificationStamp());
    }
    index.myFiles.put(file, data);
    if (old != null) bumpAll(index, old);
    bumpAll(index, data);
  }

  private static void bumpAll(ProjectIndex index, FileData data) {
    if (data == null) return;
    for (StubIndexKey<?, ?> key : data.myEntries.keySet()) index.myStamps.merge(key, 1L, Long::sum);
  }

  /**
   * The roots of the project's SDK that a plug-in ships among its own resources, as the host's provided
   * indexes hold them ready; the SDK's other roots are not indexed here.
   */
  private static List<VirtualFile> shippedSdkRoots(Project project) {
    List<VirtualFile> result = new ArrayList<>();
    Sdk sdk = ProjectRootManager.getInstance(project).getProjectSdk();
    if (sdk == null) return result;
    for (VirtualFile root : sdk.getRootProvider().getFiles(OrderRootType.CLASSES)) {
      URL resource = root.isDirectory() ? StubIndexImpl.class.getClassLoader().getResource(root.getName()) : null;
      if (resource != null && "file".equals(resource.getProtocol()) && Path.of(root.getPath()).equals(Path.of(URI.create(resource.toString())))) {
        result.add(root);
      }
    }
    return result;
  }

  /**
   * The files under the roots of the modules' libraries, less the roots that a library excludes (a gem's folders
   * outside its require paths); listed again only when those roots change.
   */
  private static Set<VirtualFile> libraryFiles(Project project, ProjectIndex index) {
    List<String> urls = new ArrayList<>();
    Set<String> excluded = new LinkedHashSet<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        if (!(entry instanceof LibraryOrderEntry library)) continue;
        urls.addAll(List.of(entry.getUrls(OrderRootType.CLASSES)));
        urls.addAll(List.of(entry.getUrls(OrderRootType.SOURCES)));
        if (library.getLibrary() instanceof LibraryEx ex) excluded.addAll(List.of(ex.getExcludedRootUrls()));
      }
    }
    urls.removeAll(excluded);
    if (!urls.equals(index.myLibraryUrls)) {
      index.myLibraryUrls = urls;
      index.myLibraryFiles.clear();
      index.myLibraryFilesIndexed = false;
      for (String url : new LinkedHashSet<>(urls)) {
        VirtualFile root = VirtualFileManager.getInstance().findFileByUrl(url);
        if (root != null && root.isDirectory()) collectFiles(root, index.myLibraryFiles);
      }
    }
    return index.myLibraryFiles;
  }

  private static void collectFiles(VirtualFile dir, Set<VirtualFile> result) {
    FileChangeWatcher.watch(dir);
    for (VirtualFile child : dir.getChildren()) {
      if (child.getName().startsWith(".")) continue;
      if (child.isDirectory()) collectFiles(child, result);
      else result.add(child);
    }
  }

  /** Walks every root of the file's view provider and indexes the stubs of its nodes, in a stub tree under the file's stub. */
  @SuppressWarnings("unchecked")
  private static FileData indexFile(PsiFile file) {
    FileData data = new FileData(file.getModificationStamp());
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      ASTNode node = root.getNode();
      if (node != null) indexNode(node, new PsiFileStubImpl<>(root), data);
    }
    return data;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void indexNode(ASTNode node, StubElement parentStub, FileData data) {
    StubElement stub = parentStub;
    if (node.getElementType() instanceof IStubElementType type && type.shouldCreateStub(node)) {
      PsiElement psi = node.getPsi();
      stub = type.createStub(psi, parentStub);
      if (stub instanceof StubBase base) base.setPsi(psi);
      type.indexStub(stub, new IndexSink() {
        @Override
        public <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value) {
          data.myEntries.computeIfAbsent(indexKey, k -> new LinkedHashMap<>()).computeIfAbsent(value, v -> new ArrayList<>()).add(psi);
        }
      });
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      indexNode(child, stub, data);
    }
  }

  @Override
  public <Key, Psi extends PsiElement> Collection<Psi> get(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                           GlobalSearchScope scope, Class<Psi> requiredClass) {
    List<Psi> result = new ArrayList<>();
    processElements(indexKey, key, project, scope, requiredClass, e -> {
      result.add(e);
      return true;
    });
    return result;
  }

  @Override
  public <Key, Psi extends PsiElement> boolean processElements(StubIndexKey<Key, Psi> indexKey, Key key, Project project,
                                                               GlobalSearchScope scope, Class<Psi> requiredClass,
                                                               Processor<? super Psi> processor) {
    List<Psi> found = new ArrayList<>();
    synchronized (this) {
      ProjectIndex index = update(project);
      for (VirtualFile file : index.myFilesByKey.computeIfAbsent(indexKey, k -> filesByKey(index, k)).getOrDefault(key, List.of())) {
        if (scope != null && !scope.contains(file)) continue;
        for (PsiElement element : index.myFiles.get(file).myEntries.get(indexKey).get(key)) {
          if (requiredClass.isInstance(element) && element.isValid()) found.add(requiredClass.cast(element));
        }
      }
    }
    for (Psi element : found) {
      if (!processor.process(element)) return false;
    }
    return true;
  }

  @Override
  public <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
    Set<K> result = new LinkedHashSet<>();
    processAllKeys(indexKey, project, k -> {
      result.add(k);
      return true;
    });
    return result;
  }

  @Override
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Project project, Processor<? super K> processor) {
    return processKeys(indexKey, project, null, processor);
  }

  @Override
  public <K> boolean processAllKeys(StubIndexKey<K, ?> indexKey, Processor<? super K> processor, GlobalSearchScope scope, Object idFilter) {
    Project project = scope.getProject();
    if (project == null) return true;
    return processKeys(indexKey, project, scope, processor);
  }

  @SuppressWarnings("unchecked")
  private <K> boolean processKeys(StubIndexKey<K, ?> indexKey, Project project, GlobalSearchScope scope, Processor<? super K> processor) {
    Set<K> keys = new LinkedHashSet<>();
    synchronized (this) {
      ProjectIndex index = update(project);
      for (Map.Entry<VirtualFile, FileData> entry : index.myFiles.entrySet()) {
        if (scope != null && !scope.contains(entry.getKey())) continue;
        Map<Object, List<PsiElement>> values = entry.getValue().myEntries.get(indexKey);
        if (values != null) keys.addAll((Collection<K>)values.keySet());
      }
    }
    for (K key : keys) {
      if (!processor.process(key)) return false;
    }
    return true;
  }

  private static Map<Object, List<VirtualFile>> filesByKey(ProjectIndex index, StubIndexKey<?, ?> indexKey) {
    Map<Object, List<VirtualFile>> result = new HashMap<>();
    for (Map.Entry<VirtualFile, FileData> entry : index.myFiles.entrySet()) {
      Map<Object, List<PsiElement>> values = entry.getValue().myEntries.get(indexKey);
      if (values != null) values.keySet().forEach(key -> result.computeIfAbsent(key, k -> new ArrayList<>()).add(entry.getKey()));
    }
    return result;
  }

  /** A count that changes whenever the index's content may have changed. */
  public long getIndexModificationStamp(StubIndexKey<?, ?> indexKey, Project project) {
    synchronized (this) {
      ProjectIndex index = update(project);
      return index.myStamps.getOrDefault(indexKey, 0L);
    }
  }

  @Override
  public synchronized void forceRebuild(Throwable e) {
    // The throwable is ignored and every project's index is dropped, to be built again on the next
    // query. The platform instead asks for a rebuild of the stub updating index and passes the
    // throwable along.
    myIndexes.clear();
  }
}
