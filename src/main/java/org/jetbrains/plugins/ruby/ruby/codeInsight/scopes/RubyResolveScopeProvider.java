/*
 * Supplies the resolve scope for Ruby files; files of other languages get null and so get no scope
 * from this provider. The file is classified as regular, test or extconf.rb, and the project's
 * default Ruby scope is narrowed for that class. The narrowing drops test sources unless the
 * caller is a test, files for which gem auto-require is suppressed, and banned library files.
 * Files inside the default scope reuse memoized scopes. Files outside it get a new scope on each
 * call, widened to include the file itself.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.scopes;

import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.ResolveScopeProvider;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * @see RubyResolveScopeUtil
 */
public class RubyResolveScopeProvider extends ResolveScopeProvider {
  @Nullable
  @Override
  public GlobalSearchScope getResolveScope(@NotNull VirtualFile invocationPoint, Project project) {
    if (!RubyLanguage.INSTANCE.equals(LanguageUtil.getLanguageForPsi(project, invocationPoint))) {
      return null;
    }

    // One scope per location and file, kept per project and dropped when the VFS structure changes;
    // only files inside the default scope use them.
    @SuppressWarnings("unchecked")
    final ConcurrentHashMap<Pair<InvocationPointLocation, VirtualFile>, GlobalSearchScope> defaultScopes =
      CachedValuesManager.getManager(project).getCachedValue(
        project,
        () -> CachedValueProvider.Result.create(
          new ConcurrentHashMap<Pair<InvocationPointLocation, VirtualFile>, GlobalSearchScope>(),
          VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS
        )
      );
    final GlobalSearchScope defaultScope = RubyResolveScopeUtil.DEFAULT_GLOBAL_SEARCH_SCOPE.getValue(project);


    // The extconf check runs after the test check, so an extconf.rb inside test sources ends up as
    // ExtConf, not Test.
    InvocationPointLocation location = InvocationPointLocation.Regular;

    if (TestSourcesFilter.isTestSources(invocationPoint, project)) {
      location = InvocationPointLocation.Test;
    }

    if (RubyResolveScopeUtil.isExtConf(invocationPoint)) {
      location = InvocationPointLocation.ExtConf;
    }

    // Files the default scope rejects, such as foo_spec.rb or a file with no extension, skip the
    // cache below.
    final boolean isInsideDefaultScope = defaultScope.contains(invocationPoint);

    if (isInsideDefaultScope) {
      return defaultScopes.computeIfAbsent(
        Pair.create(location, invocationPoint),
        key -> createDefaultSearchScope(project, invocationPoint, defaultScope, key.first)
      );
    }

    // Adds the invocation point back so that a file outside the default scope, e.g. user_spec.rb,
    // can still resolve names within itself.
    return new DelegatingGlobalSearchScope(
      createDefaultSearchScope(project, invocationPoint, defaultScope, location),
      invocationPoint
    ) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        if (file.equals(invocationPoint)) {
          return true;
        }
        return super.contains(file);
      }
    };
  }

  @NotNull
  private static GlobalSearchScope createDefaultSearchScope(@NotNull Project project,
                                                            @NotNull VirtualFile invocationPoint,
                                                            @NotNull GlobalSearchScope defaultScope,
                                                            @NotNull InvocationPointLocation location) {
    // Passing location as an equality argument keeps scopes for different locations over the same
    // base from comparing equal.
    return new DelegatingGlobalSearchScope(defaultScope, location) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        final boolean isExtConf = location == InvocationPointLocation.ExtConf;
        final boolean isTestSource = location == InvocationPointLocation.Test;

        // The base check runs first, so the costlier checks below only see files the default scope
        // already accepts.
        if (!super.contains(file)) return false;

        // Test sources are visible only when the caller itself is a test.
        if (!isTestSource && TestSourcesFilter.isTestSources(file, project)) return false;

        // Depends on the captured invocation point, which is why cached scopes are keyed by the
        // file as well as the location.
        if (ImplicitRequireProvider.gemAutoRequireSuppressedForFromProviders(project, invocationPoint, file)) return false;

        // Both flags are passed so the ban rules can allow mkmf.rb for extconf.rb and test-only
        // libraries for tests.
        return !RubyResolveScopeUtil.isFileBanned(file, isExtConf, isTestSource);
      }
    };
  }

  private enum InvocationPointLocation {
    ExtConf,
    Test,
    Regular
  }
}
