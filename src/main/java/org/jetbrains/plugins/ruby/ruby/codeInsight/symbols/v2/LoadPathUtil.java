/*
 * Static helpers for resolving Ruby requires. They build the ordered load path for a file, find
 * the Ruby SDK a file belongs to, and locate the SDK's built-in stubs file. They also order PSI
 * elements by file and then by position, test whether a directory is a configured load path, and
 * flush the project's Ruby resolve caches. getLoadPath uses appendExplicitLoadPath and
 * findSdkForBuiltInSymbol to fill in its entries.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.FQNCache;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySupportProvider;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

public class LoadPathUtil {
  private LoadPathUtil() {
  }

  /**
   * Entries are appended in a fixed order: module load paths, then extension-provided paths, then
   * the project base dir, then SDK roots with all gems. Nothing is deduplicated. The module may be
   * null, and it is passed to the providers as it is.
   */
  public static Collection<VirtualFile> getLoadPath(PsiFile psiFile) {
    List<VirtualFile> loadpath = new ArrayList<>();
    Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);

    appendExplicitLoadPath(loadpath, module);

    for (ImplicitRequireProvider provider : ImplicitRequireProvider.EP_NAME.getExtensionList()) {
      Collection<VirtualFile> files = provider.getLoadPath(module, psiFile);
      loadpath.addAll(files);
    }

    loadpath.add(psiFile.getProject().getBaseDir());

    // SDK roots come last. If no Ruby SDK can be found for the file, the load path has no SDK
    // entries at all.
    Sdk sdk = findSdkForBuiltInSymbol(psiFile);
    if (sdk != null) {
      Collections.addAll(loadpath, RubySdkUtil.getSdkRootsWithAllGems(sdk, psiFile.getProject()));
    }

    return loadpath;
  }

  /**
   * Adds nothing when the module is null or has no Ruby settings. A configured path that resolves
   * to no file is skipped.
   */
  public static void appendExplicitLoadPath(Collection<? super VirtualFile> loadpath, Module module) {
    if (module != null) {
      RSupportPerModuleSettings settings = RModuleUtil.getInstance().getRubyModuleSettings(module);

      if (settings != null) {
        for (String path : settings.getLoadPaths()) {
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
          // In unit test mode, files can live in the in-memory TempFileSystem instead of on disk,
          // so that system is tried as a fallback.
          if (file == null && ApplicationManager.getApplication().isUnitTestMode()) {
            file = TempFileSystem.getInstance().findFileByPath(path);
          }

          if (file != null) {
            loadpath.add(file);
          }
        }
      }
    }
  }

  @Nullable
  public static Sdk findSdkForBuiltInSymbol(PsiFile psiFile) {
    final VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(psiFile);
    if (file == null) return null;

    final Module module = ModuleUtilCore.findModuleForPsiElement(psiFile);
    Sdk sdk = null;

    if (module == null) {
      final Project project = psiFile.getProject();
      for (OrderEntry orderEntry : ProjectRootManager.getInstance(project).getFileIndex().getOrderEntriesForFile(file)) {
        if (orderEntry instanceof JdkOrderEntry) {
          sdk = ((JdkOrderEntry)orderEntry).getJdk();
          if (RubySdkUtil.isRubySDK(sdk)) {
            break;
          }
        }
        else {
          for (RubySupportProvider provider : RubySupportProvider.EP_NAME.getExtensionList()) {
            sdk = provider.findRubySdkFromOrderEntry(orderEntry);
            if (RubySdkUtil.isRubySDK(sdk)) {
              break;
            }
          }
        }
      }

      // If the scan found no Ruby SDK and some module in the project has Ruby support, that
      // module's SDK is used instead.
      final Module projectModule = RModuleUtil.getInstance().getModuleWithRubySupport(project);
      if (projectModule != null && !RubySdkUtil.isRubySDK(sdk)) {
        sdk = RModuleUtil.getInstance().findRubySdkForModule(projectModule);
      }
    }
    else {
      // Inside a module, the module's own Ruby SDK is used and order entries are not consulted.
      sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    }

    return sdk;
  }

  @Nullable
  public static VirtualFile getBuiltinFile(@NotNull Sdk sdk) {
    String stubsFolder = RubySdkUtil.getStubsFolderName(sdk);
    String builtinName = ((RubySdkType)sdk.getSdkType()).getBuiltinsName();
    for (VirtualFile root : RubySdkUtil.getSdkRoots(sdk)) {
      if (root.getName().equals(stubsFolder)) {
        VirtualFile child = root.findChild(builtinName);
        if (child != null && child.isValid()) {
          return child;
        }
      }
    }

    return null;
  }

  /**
   * Elements are grouped by their file's virtual file, and the files are sorted with the given
   * comparator. Within each file, elements are sorted by relative position. For example, a2 and a1
   * in file A plus b1 in file B, with B ordered before A, give b1, a1, a2.
   */
  public static <T extends PsiElement> List<T> sortByProcessingOrder(@NotNull final Collection<? extends T> elements, @NotNull Comparator<? super VirtualFile> comparator) {
    // Empty and single-element inputs return immediately, without reading any containing file.
    if (elements.isEmpty()) {
      return Collections.emptyList();
    }

    if (elements.size() == 1) {
      return Collections.singletonList(elements.iterator().next());
    }

    final Map<VirtualFile, List<T>> elementsGroupedByFile =
      StreamEx.<T>of(elements).groupingBy(element -> element.getContainingFile().getVirtualFile());

    return StreamEx.of(elementsGroupedByFile.keySet())
      .sorted(comparator)
      .flatMap(file -> elementsGroupedByFile.get(file).stream()
        .sorted(RubyPsiUtil.getRelativePositionComparator()))
      .toList();
  }

  /**
   * The element is cast to PsiDirectory, so callers must pass a directory. A match needs the exact
   * path string to equal one of the module's configured load paths.
   */
  public static boolean isLoadPathRoot(final PsiElement element) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module != null && RModuleUtil.getInstance().hasRubySupport(module)) {
      final RSupportPerModuleSettings settings = RModuleUtil.getInstance().getRubyModuleSettings(module);
      if (settings != null) {
        for (String loadPath : settings.getLoadPaths()) {
          if (loadPath.equals(((PsiDirectory)element).getVirtualFile().getPath())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  public static void invalidateRubyCaches(@Nullable Project project) {
    // Does nothing for a null or disposed project. Otherwise it must run on the dispatch thread.
    // It drops resolve and FQN caches, then restarts highlighting and refreshes the project view
    // so both pick up the cleared state.
    if (project != null && !project.isDisposed()) {
      ApplicationManager.getApplication().assertIsDispatchThread();
      PsiManager.getInstance(project).dropResolveCaches();
      FQNCache.getInstance(project).clearEverything();
      DaemonCodeAnalyzer.getInstance(project).restart();
      ProjectView.getInstance(project).refresh();
    }
  }
}
