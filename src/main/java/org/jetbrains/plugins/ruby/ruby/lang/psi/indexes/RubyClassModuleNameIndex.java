/*
 * Keeps a stub index from short names to Ruby class and module elements and offers lookups over
 * it. find returns every element for one name, findOne stops at the first element a predicate
 * accepts, and processAll and getAll walk every key of the index in the project. Each lookup runs
 * inside ReadAction.compute, so callers need not take the read lock themselves.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyClassModuleNameIndex extends StringStubIndexExtension<RElementWithFQN> {
  public static final StubIndexKey<String, RElementWithFQN> KEY =
      StubIndexKey.createIndexKey("Ruby.class.module.shortName");

  /**
   * Added to the platform's base version, so raising it changes getVersion and makes the platform
   * rebuild this index.
   */
  private static final int VERSION = 1;

  @Override
  public int getVersion() {
    return super.getVersion() + VERSION;
  }

  @NotNull
  @Override
  public StubIndexKey<String, RElementWithFQN> getKey() {
    return KEY;
  }

  public static Collection<RElementWithFQN> find(@NotNull Project project, @NotNull String name,
      @Nullable GlobalSearchScope scope) {
    return ReadAction
        .compute(() -> StubIndex.getElements(KEY, name, project, scope, RElementWithFQN.class));
  }

  /**
   * Finds only one of class/module that comply with the filter
   */
  @Nullable
  public static RElementWithFQN findOne(@NotNull Project project, @NotNull String name,
      @Nullable GlobalSearchScope scope, @NotNull Predicate<? super RPsiElement> filter) {
    // Holds the match found inside the lambda; it stays empty, so null is returned, when no
    // element passes the filter or the name has no entries.
    Ref<RElementWithFQN> res = Ref.create();
    ReadAction.compute(() -> StubIndex.getInstance()
        .processElements(KEY, name, project, scope, RElementWithFQN.class, e -> {
          if (filter.test(e)) {
            res.set(e);
            // Returning false stops processElements, so only the first accepted element in index
            // order is kept and the rest are not visited.
            return false;
          }
          return true;
        }));
    return res.get();
  }

  public static boolean processAll(@NotNull Project project, @Nullable GlobalSearchScope scope,
      @NotNull Processor<? super RElementWithFQN> processor) {
    return ReadAction.compute(() -> {
      final StubIndex stubIndex = StubIndex.getInstance();
      for (String key : stubIndex.getAllKeys(KEY, project)) {
        // A false result from the processor ends the walk over all remaining keys and is passed
        // back to the caller; true means every element was visited.
        if (!stubIndex.processElements(KEY, key, project, scope, RElementWithFQN.class, processor)) {
          return false;
        }
      }
      return true;
    });
  }

  public static Collection<RElementWithFQN> getAll(@NotNull Project project, @Nullable GlobalSearchScope scope) {
    return ReadAction.compute(() -> {
      final StubIndex stubIndex = StubIndex.getInstance();
      final ArrayList<RElementWithFQN> result = new ArrayList<>();
      for (String key : stubIndex.getAllKeys(KEY, project)) {
        // No duplicates are removed, so an element indexed under several keys is added once per
        // key.
        result.addAll(StubIndex.getElements(KEY, key, project, scope, RElementWithFQN.class));
      }
      return result;
    });
  }

}
