/*
 * Indexes Ruby included and extended hook members under qualified paths and looks them up for a
 * given class or module. sink records a hook's path during stub indexing, and the two getters
 * build the matching key from a target FQN, the delegate hook segment and the hook kind, then
 * fetch elements under a read action.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

public class RubyIncludedExtendedFQNIndex extends StringStubIndexExtension<RPsiElement> {

  public static final String INCLUDED = "included";
  public static final String EXTENDED = "extended";
  public static final String DELEGATE_HOOK_NAME = "$$HOOK$$";
  public static final FQN DELEGATE_HOOK_FQN = FQN.Builder.fromString(DELEGATE_HOOK_NAME);
  public static final StubIndexKey<String, RPsiElement> KEY =
      StubIndexKey.createIndexKey("Ruby.included.extended.qualified");

  public static void sink(@NotNull FQN hookFqn, @NotNull IndexSink sink) {
    // Precondition: the FQN must be valid and non-empty; an empty path makes the next line throw
    // AssertionError.
    assert FQN.INVALID != hookFqn;

    String first = hookFqn.asStream().findFirst().orElseThrow(AssertionError::new);
    // A name not starting with Object is first passed again with the top-level container's FQN in
    // front, so it is also indexed under that prefixed path before its own path is recorded below.
    if (!"Object".equals(first)) {
      /* included hooks for Object can be safely only in top level*/
      sink(FQN.Builder.forceConcat(RTopLevelContainer.TOPLEVEL_FQN, hookFqn), sink);
    }
    sink.occurrence(KEY, hookFqn.getFullPath());
  }

  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }

  @NotNull
  public static Collection<RPsiElement> getOnIncludedMembers(@NotNull Project project, @NotNull FQN fqn,
      @NotNull GlobalSearchScope scope) {
    // For a fqn with path A, B the key is the full path of A, B, $$HOOK$$, included;
    // getOnExtendedMembers builds the same path ending in extended.
    return get(project, FQN.Builder.concat(FQN.Builder.forceConcat(fqn, DELEGATE_HOOK_FQN), INCLUDED), scope);
  }

  @NotNull
  public static Collection<RPsiElement> getOnExtendedMembers(@NotNull Project project, @NotNull FQN fqn,
      @NotNull GlobalSearchScope scope) {
    return get(project, FQN.Builder.concat(FQN.Builder.forceConcat(fqn, DELEGATE_HOOK_FQN), EXTENDED), scope);
  }

  @NotNull
  private static Collection<RPsiElement> get(Project project, FQN fqn,
      GlobalSearchScope scope) {
    Collection<RPsiElement> elements =
        ReadAction.compute(() -> StubIndex.getElements(KEY, fqn.getFullPath(), project, scope, RPsiElement.class));
    assert null != elements;
    return elements;
  }
}
