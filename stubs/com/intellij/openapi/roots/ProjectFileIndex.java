// Stand-in for the host platform's com.intellij.openapi.roots.ProjectFileIndex.
package com.intellij.openapi.roots;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Answers where a file lies: in which module's content, source or test folder, excluded, or in a library or SDK. */
public class ProjectFileIndex {
  public static final Service SERVICE = new Service();

  protected final Project myProject;
  /** What was found for each file asked about; it holds while the roots stay as they were (see checkRoots). */
  private final Map<VirtualFile, Object[]> myContentEntries = new ConcurrentHashMap<>();
  private final Map<VirtualFile, List<OrderEntry>> myOrderEntries = new ConcurrentHashMap<>();
  private long myRootsStamp = -1;

  public ProjectFileIndex(Project project) {
    myProject = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    return project.getService(ProjectFileIndex.class);
  }

  /** Kept for callers that reach the index through SERVICE.getInstance(project). */
  public static final class Service {
    public ProjectFileIndex getInstance(Project project) {
      return ProjectFileIndex.getInstance(project);
    }
  }

  protected List<Module> modules() {
    return List.of(ModuleManager.getInstance(myProject).getModules());
  }

  /** Forgets what was found for files when the project's roots or modules have changed since. */
  private synchronized void checkRoots() {
    long stamp = ProjectRootManager.getInstance(myProject).getModificationCount() * 31 + modules().size();
    if (stamp == myRootsStamp) return;
    myRootsStamp = stamp;
    myContentEntries.clear();
    myOrderEntries.clear();
  }

  /** The content entry of some module that holds the file, the innermost first. */
  protected ContentEntry contentEntry(VirtualFile file, Module[] moduleOut) {
    checkRoots();
    Object[] found = myContentEntries.computeIfAbsent(file, f -> {
      Module[] module = new Module[1];
      return new Object[]{findContentEntry(f, module), module[0]};
    });
    if (moduleOut != null) moduleOut[0] = (Module)found[1];
    return (ContentEntry)found[0];
  }

  private ContentEntry findContentEntry(VirtualFile file, Module[] moduleOut) {
    ContentEntry best = null;
    int bestLength = -1;
    Set<String> paths = pathsUp(file);
    for (Module module : modules()) {
      for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
        String root = VfsUtilCore.urlToPath(entry.getUrl());
        if (paths.contains(root) && root.length() > bestLength) {
          best = entry;
          bestLength = root.length();
          if (moduleOut != null) moduleOut[0] = module;
        }
      }
    }
    return best;
  }

  /** The paths of the file and its folders up to the disk's root: a root holds the file when its path is among them. */
  private static Set<String> pathsUp(VirtualFile file) {
    Set<String> paths = new HashSet<>();
    if (!file.isInLocalFileSystem()) {
      for (VirtualFile f = file; f != null; f = f.getParent()) paths.add(f.getPath());
      return paths;
    }
    String path = file.getPath();  // a local file's path is normalized: its folders' are its prefixes up to a separator
    paths.add(path);
    for (int slash = path.lastIndexOf('/'); slash > 0; slash = path.lastIndexOf('/', slash - 1)) paths.add(path.substring(0, slash));
    paths.add("/");
    return paths;
  }

  private static boolean excludedIn(ContentEntry entry, VirtualFile file) {
    for (VirtualFile excluded : entry.getExcludeFolderFiles()) {
      if (VfsUtilCore.isAncestor(excluded, file, false)) return true;
    }
    for (VirtualFile f = file; f != null && !f.equals(entry.getFile()); f = f.getParent()) {
      if (FileTypeRegistry.getInstance().isFileIgnored(f)) return true;
    }
    return false;
  }

  public boolean isInContent(VirtualFile file) {
    ContentEntry entry = contentEntry(file, null);
    return entry != null && !excludedIn(entry, file);
  }

  public boolean isExcluded(VirtualFile file) {
    ContentEntry entry = contentEntry(file, null);
    return entry != null && excludedIn(entry, file);
  }

  public Module getModuleForFile(VirtualFile file) {
    return getModuleForFile(file, true);
  }

  public Module getModuleForFile(VirtualFile file, boolean honorExclusion) {
    Module[] module = new Module[1];
    ContentEntry entry = contentEntry(file, module);
    if (entry == null || honorExclusion && excludedIn(entry, file)) return null;
    return module[0];
  }

  public VirtualFile getContentRootForFile(VirtualFile file) {
    return getContentRootForFile(file, true);
  }

  public VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
    ContentEntry entry = contentEntry(file, null);
    if (entry == null || honorExclusion && excludedIn(entry, file)) return null;
    return entry.getFile();
  }

  private SourceFolder sourceFolder(VirtualFile file) {
    ContentEntry entry = contentEntry(file, null);
    if (entry == null || excludedIn(entry, file)) return null;
    SourceFolder best = null;
    int bestLength = -1;
    for (SourceFolder folder : entry.getSourceFolders()) {
      VirtualFile root = folder.getFile();
      if (root != null && VfsUtilCore.isAncestor(root, file, false) && root.getPath().length() > bestLength) {
        best = folder;
        bestLength = root.getPath().length();
      }
    }
    return best;
  }

  public boolean isInSourceContent(VirtualFile file) {
    return sourceFolder(file) != null;
  }

  public boolean isInTestSourceContent(VirtualFile file) {
    SourceFolder folder = sourceFolder(file);
    return folder != null && folder.isTestSource();
  }

  private VirtualFile libraryRoot(VirtualFile file, OrderRootType type) {
    for (Module module : modules()) {
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        if (entry instanceof ModuleSourceOrderEntry || entry instanceof ModuleOrderEntry) continue;
        for (VirtualFile root : entry.getFiles(type)) {
          if (VfsUtilCore.isAncestor(root, file, false)) return root;
        }
      }
    }
    return null;
  }

  public boolean isInLibrary(VirtualFile file) {
    return isInLibraryClasses(file) || isInLibrarySource(file);
  }

  public boolean isInLibraryClasses(VirtualFile file) {
    return libraryRoot(file, OrderRootType.CLASSES) != null;
  }

  public boolean isInLibrarySource(VirtualFile file) {
    return libraryRoot(file, OrderRootType.SOURCES) != null;
  }

  /**
   * Unlike the platform, a file in a module's content gets only that module's source entry, not
   * the entries of modules that depend on it.
   */
  public List<OrderEntry> getOrderEntriesForFile(VirtualFile file) {
    checkRoots();
    return myOrderEntries.computeIfAbsent(file, this::findOrderEntries);
  }

  private List<OrderEntry> findOrderEntries(VirtualFile file) {
    List<OrderEntry> result = new ArrayList<>();
    Set<String> paths = pathsUp(file);
    Set<String> urls = new HashSet<>();  // a root's url is most often the file url of its path: no need to take it apart
    for (String path : paths) urls.add(VfsUtilCore.pathToUrl(path));
    for (Module module : modules()) {
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        if (entry instanceof ModuleSourceOrderEntry) {
          if (getModuleForFile(file) == module) result.add(entry);
          continue;
        }
        for (OrderRootType type : new OrderRootType[]{OrderRootType.CLASSES, OrderRootType.SOURCES}) {
          boolean found = false;
          for (String url : entry.getUrls(type)) {
            if (urls.contains(url) || !url.startsWith("file://") && paths.contains(VfsUtilCore.urlToPath(url))) found = true;
          }
          if (found) {
            result.add(entry);
            break;
          }
        }
      }
    }
    return result;
  }

  public boolean iterateContentUnderDirectory(VirtualFile dir, ContentIterator processor) {
    return iterateContentUnderDirectory(dir, processor, null);
  }

  public boolean iterateContentUnderDirectory(VirtualFile dir, ContentIterator processor, VirtualFileFilter customFilter) {
    if (!isInContent(dir)) return true;
    return VfsUtilCore.iterateChildrenRecursively(dir, file -> isInContent(file) && (customFilter == null || customFilter.accept(file)), processor);
  }
}
