/*
 * Decides whether a PSI element is a Ruby class that counts as an exception and sits in a file
 * backed by a virtual file. The exception check is memoized per FQN in the project's symbol lookup
 * cache.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class ExceptionCachingFilter {

    private ExceptionCachingFilter() {}

    public static boolean isAccepted(@NotNull PsiElement element) {
        if (!(element instanceof RClass)) {
            return false;
        }
        RClass rClass = (RClass) element;
        FQN fqn = rClass.getFQNWithNesting();
        final RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(element.getProject());
        Boolean isException = cache.isExceptionFQN(element, fqn);
        // Null means the cache has no answer for this FQN yet, so the check is computed once and
        // stored, and later calls skip it.
        if (isException == null) {
            isException = RubyExceptionUtil.isExceptionClass(rClass);
            cache.registerExceptionFQN(element, fqn, isException);
        }
        if (!isException) {
            return false;
        }
        VirtualFile virtualFile = rClass.getContainingFile().getVirtualFile();
        // A class whose containing file has no virtual file is rejected even when it is an
        // exception.
        if (virtualFile == null) {
            return false;
        }
        return true;
    }

}
