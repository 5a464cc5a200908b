/*
 * Helpers behind Ruby resolve scopes. A lazily built per-project default scope covers all project
 * and library files but drops generator template trees, files without an extension and *_spec.rb
 * files. A per-file lookup caches the platform's resolve scope for an element's file. Path rules
 * ban particular library files depending on whether the caller is extconf.rb or a test source.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.scopes;

import com.google.common.base.Strings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.ResolveScopeManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.Processor;

import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class RubyResolveScopeUtil {
  private static final String SPEC_FILE_SUFFIX = "_spec.rb";

  /**
   * Built once per project on first request; later calls return the same scope.
   */
  static final NotNullLazyKey<GlobalSearchScope, Project> DEFAULT_GLOBAL_SEARCH_SCOPE = NotNullLazyKey.create(
    "RUBY_DEFAULT_GLOBAL_SEARCH_SCOPE",
    (project) -> new NoTemplatesSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // Example: "Rakefile" has no extension and "user_spec.rb" has the spec suffix, so both are
        // excluded, while "user.rb" is kept unless under a generator template tree.
        return super.contains(file) && !Strings.isNullOrEmpty(file.getExtension()) && !file.getName().endsWith(SPEC_FILE_SUFFIX);
      }
    }
  );

  private RubyResolveScopeUtil() {
  }

  /**
   * With no element, or an element with no containing file, the default scope is returned
   * uncached.
   */
  public static GlobalSearchScope getGlobalSearchScope(@Nullable PsiElement psi, @NotNull Project project) {
    if (psi == null) {
      return DEFAULT_GLOBAL_SEARCH_SCOPE.getValue(project);
    }

    final PsiFile psiFile = psi.getContainingFile();
    if (psiFile == null) {
      return DEFAULT_GLOBAL_SEARCH_SCOPE.getValue(project);
    }

    // Cached on the file and recomputed after any PSI modification in the project.
    return CachedValuesManager.getCachedValue(
      psiFile,
      () -> CachedValueProvider.Result.create(
        ResolveScopeManager.getElementResolveScope(psiFile),
        PsiModificationTracker.MODIFICATION_COUNT
      )
    );
  }

  static boolean isExtConf(@Nullable VirtualFile virtualFile) {
    // Exact, case-sensitive match on the file name alone.
    return virtualFile != null && virtualFile.getName().equals("extconf.rb");
  }

  static boolean isFileBanned(@NotNull VirtualFile file, boolean isExtConf, boolean isTestSource) {
    // Each rule treats a non-null result from getAncestorByRelativePath for the listed path parts
    // as a match; mkmf.rb is banned except when the caller is extconf.rb.
    if (VirtualFileUtil.getAncestorByRelativePath(file, Collections.singletonList("mkmf.rb")) != null && !isExtConf) {
      return true;
    }

    if (VirtualFileUtil.getAncestorByRelativePath(file, Arrays.asList("lib", "bundler", "vlad.rb")) != null) {
      return true;
    }

    if (VirtualFileUtil.getAncestorByRelativePath(file, Arrays.asList("active_support", "xml_mini", "jdom.rb")) != null) {
      return true;
    }

    if (
      VirtualFileUtil.getAncestorByRelativePath(file, Arrays.asList("lib", "minitest", "spec.rb")) != null
      ||
      VirtualFileUtil.getAncestorByRelativePath(file, Arrays.asList("rspec", "mocks", "standalone.rb")) != null
    ) {
      // These test libraries are banned for regular and extconf callers but allowed for test
      // sources.
      return !isTestSource;
    }

    return false;
  }

  /**
   * Starts from all project and library files and drops files under a directory whose name starts
   * with "generator" when a "templates"-suffixed directory was met before it in the ancestor walk.
   */
  private static class NoTemplatesSearchScope extends DelegatingGlobalSearchScope {
    private static final String GENERATOR = "generator";
    private static final String TEMPLATES = "templates";
    private final Project myProject;

    NoTemplatesSearchScope(@NotNull Project project) {
      super(ProjectScope.getAllScope(project));
      myProject = project;
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      if (!super.contains(file)) {
        return false;
      }

      // Refs hold results because the lambda below cannot assign local variables.
      Ref<Boolean> endsWithTemplatesOccurs = Ref.create(false);
      Ref<VirtualFile> generatorDir = Ref.create();

      Processor<VirtualFile> processor = ancestor -> {
        String name = ancestor.getName();
        if (name.endsWith(TEMPLATES)) {
          endsWithTemplatesOccurs.set(true);
        }
        // Once a name ending in "templates" is seen, the next name starting with "generator" is
        // recorded and stops the walk; e.g. templates visited before generators marks generators.
        if (endsWithTemplatesOccurs.get() && name.startsWith(GENERATOR)) {
          generatorDir.set(ancestor);
          return false;
        }
        return true;
      };

      // A false result is read as the processor having stopped at a generator directory.
      if (!VirtualFileUtil.processAncestor(file, processor, true)) {
        final ProjectFileIndex instance = ProjectFileIndex.getInstance(myProject);
        // Only generator directories in project content or libraries exclude the file; otherwise
        // it stays in scope.
        if (instance.isInContent(generatorDir.get()) || instance.isInLibrary(generatorDir.get())) {
          return false;
        }
      }

      return true;
    }
  }
}
