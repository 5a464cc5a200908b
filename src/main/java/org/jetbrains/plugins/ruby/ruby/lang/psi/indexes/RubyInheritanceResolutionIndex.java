/*
 * Records Ruby FQN full paths in two string stub indexes: KEY for any element, and
 * ForSuperClasses.KEY for RClass elements. Unless the first segment is "Object", each sink method
 * first writes a copy prefixed with RTopLevelContainer.TOPLEVEL_FQN, then the plain path, so a
 * lookup by either form can match.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;

public class RubyInheritanceResolutionIndex extends StringStubIndexExtension<RPsiElement> {

  public static final StubIndexKey<String, RPsiElement> KEY = StubIndexKey.createIndexKey("Ruby.include.extend.qualified");

  /**
   * The prefixed copy goes back through this same method, so shouldSinkTopLevel tests it again
   * before its own occurrence is written.
   */
  public static void sink(@NotNull FQN fqn, @NotNull IndexSink sink) {

    if (shouldSinkTopLevel(fqn)) {
      sink(FQN.Builder.forceConcat(RTopLevelContainer.TOPLEVEL_FQN, fqn), sink);
    }
    sink.occurrence(KEY, fqn.getFullPath());
  }

  @Override
  @NotNull
  public StubIndexKey<String, RPsiElement> getKey() {
    return KEY;
  }

  @SuppressWarnings("unused") //api
  public static Collection<RPsiElement> find(Project p, FQN fqn, GlobalSearchScope scope) {
    return StubIndex.getElements(KEY, fqn.getFullPath(), p, scope, RPsiElement.class);
  }

  private static boolean shouldSinkTopLevel(@NotNull FQN fqn) {
    // FQN.INVALID short-circuits to true before its segments are read. Any other FQN with no
    // segments throws AssertionError from orElseThrow.
    return (fqn == FQN.INVALID || !"Object".equals(fqn.asStream().findFirst().orElseThrow(() -> new AssertionError())));
  }

  public static class ForSuperClasses extends StringStubIndexExtension<RClass> {

    public static final StubIndexKey<String, RClass> KEY = StubIndexKey.createIndexKey("Ruby.superclasses.qualified");

    @Override
    @NotNull
    public StubIndexKey<String, RClass> getKey() {
      return KEY;
    }

    @SuppressWarnings("unused") //api
    public static Collection<RClass> find(Project p, FQN fqn, GlobalSearchScope scope) {
      return StubIndex.getElements(KEY, fqn.getFullPath(), p, scope, RClass.class);
    }

    /**
     * The unqualified recursive call resolves to this nested sink, so every copy stays in the
     * superclass index while the top-level test is shared with the outer class.
     */
    public static void sink(@NotNull FQN fqn, @NotNull IndexSink sink) {
      if (shouldSinkTopLevel(fqn)) {
        sink(FQN.Builder.forceConcat(RTopLevelContainer.TOPLEVEL_FQN, fqn), sink);
      }
      sink.occurrence(KEY, fqn.getFullPath());
    }
  }
}
