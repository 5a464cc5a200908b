/*
 * Finds the references that point at a Ruby file. It takes the file's name without extension and
 * looks it up in RubyRequireLoadIndex across the whole project. Each candidate call is then
 * filtered by the requested scope and by having a file call type. The references built from the
 * call's arguments are kept only when they resolve to this very file. Virtual-file, scope and
 * index access each run in their own read action.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyRequireLoadIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyFileCallType;

/**
 * ruby source file is referenced from require,
 * but not from contained classes, variables etc.
 */
public class RubyFileReferenceSearch implements QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> {
  @Override
  public boolean execute(@NotNull final ReferencesSearch.SearchParameters params, @NotNull final Processor<? super PsiReference> consumer) {
    final PsiElement elementToSearch = params.getElementToSearch();
    // Returning true lets the search carry on with other executors for anything that is not a Ruby
    // file.
    if (!(elementToSearch instanceof RFile)) return true;

    final RFile fileToSearch = (RFile)elementToSearch;
    final String name = ReadAction.compute(() -> {
        final VirtualFile vFile = fileToSearch.getVirtualFile();
        return vFile != null ? vFile.getNameWithoutExtension() : null;
    });
    // A file with no virtual file, or with an empty base name, has nothing to look up, so no
    // references are reported.
    if (StringUtil.isEmpty(name)) return true;
    final Project project = fileToSearch.getProject();
    final SearchScope searchScope = ReadAction.compute(() -> params.getEffectiveSearchScope());

    return ReadAction.compute(() -> {
        // The index is queried over all scope and the requested scope, which may be a local one,
        // is checked per call, so the index lookup itself never depends on the scope type.
        for (final RPossibleCall call : RubyRequireLoadIndex.find(project, name, GlobalSearchScope.allScope(project))) {
          if (!PsiSearchScopeUtil.isInScope(searchScope, call)) continue;
          final RubyCallType<?> callType = call.getCallType();
          // Calls sharing the name but lacking a RubyFileCallType cannot produce file references
          // and are skipped.
          if (!(callType instanceof RubyFileCallType)) continue;
          for (PsiReference reference : callType.createReferences(call, call.getArguments())) {
            if (ResolveUtil.isReferenceTo(reference, fileToSearch)) {
              // Returning false as soon as the consumer declines ends the whole search early.
              if (!consumer.process(reference)) return false;
            }
          }
        }

        return true;
    });
  }
}
