/*
 * Stub index from symbol-name strings to Ruby PSI elements, with static helpers that query it
 * inside a read action. find returns the elements stored under one name within a scope, getKeys
 * lists the stored names for the project, and checkIfSymbolInScope only asks whether at least one
 * element exists.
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

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubySymbolNameIndex extends StringStubIndexExtension<RPsiElement> {
    public static final StubIndexKey<String, RPsiElement> KEY =
            StubIndexKey.createIndexKey("Ruby.symbol.name");

    @Override
    @NotNull
    public StubIndexKey<String, RPsiElement> getKey() {
        return KEY;
    }

    public static Collection<RPsiElement> find(Project project, String name, GlobalSearchScope scope) {
        return ReadAction.compute(() -> StubIndex.getElements(KEY, name, project, scope, RPsiElement.class));
    }

    public static Collection<String> getKeys(Project project) {
        return ReadAction.compute(() -> StubIndex.getInstance().getAllKeys(KEY, project));
    }

    public static boolean checkIfSymbolInScope(@NotNull String symbol, @NotNull GlobalSearchScope scope,
                                               @NotNull Project project) {
        // Starts false; the processor sets it on the first element found and returns false, which
        // stops processElements, so at most one element is visited before the answer is known.
        final Ref<Boolean> result = Ref.create(false);
        ReadAction.compute(() ->
        StubIndex.getInstance().processElements(
                KEY,
                symbol,
                project,
                scope,
                RPsiElement.class, new Processor<RPsiElement>() {
                    public boolean process(RPsiElement expressions) {
                        result.set(true);
                        return false;
                    }
                }));
        return result.get();
    }
}
