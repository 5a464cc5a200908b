/*
 * Stub index of RCall elements with two read helpers. getAll fetches the calls stored under the
 * fixed NAME key for a scope inside a read action. getAllWithCaching wraps getAll in a cached
 * value held on the module.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/*
 * Indexes top level include/extend calls, all stored under the single key NAME
 */

public class RubyTopLevelIncludeExtendIndex extends StringStubIndexExtension<RCall> {
    public final static String NAME = "RUBY_TOP_LEVEL_INCLUDE_EXTEND_CALL";
    public static final StubIndexKey<String, RCall> KEY =
            StubIndexKey.createIndexKey("Ruby.top.level.include.extend.shortName");

    @Override
    @NotNull
    public StubIndexKey<String, RCall> getKey() {
        return KEY;
    }

    /**
     * The result is stored on the module and recomputed after any PSI change, because it depends
     * on PsiModificationTracker.MODIFICATION_COUNT.
     */
    public static Collection<RCall> getAllWithCaching(Module module, GlobalSearchScope scope) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module,
                () -> CachedValueProvider.Result.create(getAll(module.getProject(), scope), PsiModificationTracker.MODIFICATION_COUNT)
        );
    }

    public static Collection<RCall> getAll(Project project, GlobalSearchScope scope) {
        return ReadAction.compute(() -> {
            return StubIndex.getElements(KEY, NAME, project, scope, RCall.class);
        });
    }

    @Override
    public int getVersion() {
        // Reporting one more than the base version makes the platform rebuild this index instead
        // of reading data stored under the base version.
        return super.getVersion() + 1;
    }
}
