/*
 * Supplies references for gemset entries. The entry text is resolved as a file path against the
 * module's first content root and the SDK's gemsets folder. Completion hides some folders and
 * project content. An option reference on the same element is appended to the path references.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RbenvGemsetReferenceProvider extends PsiReferenceProvider {

  /**
   * Names dropped from completion whatever other rule would allow them.
   */
  public static final Set<String> RBENV_GEMSETS_COMPLETION_FILES_TO_IGNORE = ContainerUtil.set(".idea", "specifications");

  private static RbenvGemsetReferenceProvider ourInstance;

  /**
   * Lazily creates the one shared instance on first call; the constructor is private.
   */
  public static RbenvGemsetReferenceProvider getInstance() {
    if (ourInstance == null) {
      ourInstance = new RbenvGemsetReferenceProvider();
    }
    return ourInstance;
  }

  private RbenvGemsetReferenceProvider() {
  }

  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull final ProcessingContext context) {
    // Captured by the completion filter below, which checks each candidate against the project
    // index.
    final ProjectFileIndex projectFileIndex = ProjectFileIndex.SERVICE.getInstance(element.getProject());

    // The whole element text, starting at offset 0, is parsed as a case-sensitive path, so
    // "foo/bar" yields one reference per segment.
    FileReferenceSet set = new FileReferenceSet(element.getText(), element, 0, this, true) {
      @Override
      protected Condition<PsiFileSystemItem> getReferenceCompletionFilter() {
        return item -> {
          String name = item.getName();
          VirtualFile file = item.getVirtualFile();

          // The ignore list is checked first, so ".idea" is hidden even though it is a dot-folder.
          if (RBENV_GEMSETS_COMPLETION_FILES_TO_IGNORE.contains(name)) {
            return false;
          }

          // Folder with name started with dot and not ignored
          if (item.isDirectory() && name.startsWith(".") && !FileTypeRegistry.getInstance().isFileIgnored(file)) {
            return true;
          }

          // Otherwise only items outside project content and not excluded are offered, such as
          // folders under the SDK gemsets folder; a module source folder is hidden.
          return !projectFileIndex.isExcluded(file) && !projectFileIndex.isInContent(file);
        };
      }

      @Override
      public boolean supportsExtendedCompletion() {
        // Extended completion is turned off for these paths.
        return false;
      }
    };

    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // Without a module or SDK there are no resolve roots, so no references are returned, not even
    // the option reference.
    if (module == null) {
      return PsiReference.EMPTY_ARRAY;
    }

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null) {
      return PsiReference.EMPTY_ARRAY;
    }

    // Replaces the default resolve contexts with the module root and, if present, the SDK gemsets
    // folder, in that order.
    set.addCustomization(FileReferenceSet.DEFAULT_PATH_EVALUATOR_OPTION, psiFile -> {
      List<PsiFileSystemItem> gemsets = new ArrayList<>();

      // Module content
      final VirtualFile moduleRoot = RModuleUtil.getInstance().getFirstContentRoot(module);
      if (moduleRoot == null) {
        // Without a content root, no context is offered, even if the SDK has a gemsets folder.
        return ContainerUtil.emptyList();
      }

      final PsiManager psiManager = PsiManager.getInstance(module.getProject());
      gemsets.add(psiManager.findDirectory(moduleRoot));

      // Gemsets folder of the SDK
      final VirtualFile gemsetsFolder = RbenvGemsetManager.getGemsetsFolder(sdk);
      if (gemsetsFolder != null) {
        gemsets.add(psiManager.findDirectory(gemsetsFolder));
      }

      return gemsets;
    });

    List<PsiReference> list = new ArrayList<>();
    ContainerUtil.addAll(list, set.getAllReferences());
    // The option reference is always added after the path references for this element.
    list.add(new RbenvOptionReference(element));
    return list.toArray(PsiReference.EMPTY_ARRAY);
  }
}
