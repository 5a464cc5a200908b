/*
 * Resolves Ruby numbered block parameters to a synthetic definition built from the nearest
 * enclosing ScopeHolder and the parameter token itself, so no declaration element has to exist in
 * the tree. getScopeHolder supplies the scope that resolve binds to. visitUsagesInBlock walks one
 * scope holder to find tokens with the same text, stopping at nested scope holders, and lets the
 * caller end the walk early through its processor.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RNumberedParameterReference extends PsiReferenceBase<RNumberedParameter> {

    public RNumberedParameterReference(@NotNull RNumberedParameter element) {
        super(element);
    }

    @Override
    @Nullable
    public PsiElement resolve() {
        // With no enclosing scope holder there is nothing to bind to, so the reference stays
        // unresolved.
        ScopeHolder scope = getScopeHolder(myElement);
        if (scope == null) {
            return null;
        }

        // A new definition object is built on every call rather than cached.
        return new RNumberedParameterFakeDefinition(scope, myElement);
    }

    @Override
    @NotNull
    public TextRange getRangeInElement() {
        // The range spans the whole token, e.g. offsets 0 to 2 for a two-character token.
        return new TextRange(0, myElement.getTextLength());
    }

    @Override
    @NotNull
    public String getCanonicalText() {
        return myElement.getText();
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        // Renaming is always rejected, so refactorings that reach this reference fail with this
        // exception.
        throw new IncorrectOperationException("Numbered parameter cannot be renamed");
    }

    //find usages of numberedParameter inside block, not going into included blocks
    public static void visitUsagesInBlock(@NotNull ScopeHolder block,
                                          @NotNull final String numberedParameter,
                                          @NotNull final Processor<? super RNumberedParameter> processor)
    {
        // The shared flag is set once the processor returns false; after that both visit methods
        // return at once, so no further matches are reported and no further subtrees are entered.
        final Ref<Boolean> stop = Ref.create(false);
        block.acceptChildren(new RubyRecursiveElementVisitor() {
            @Override
            public void visitRNumberedParameter(RNumberedParameter rNumberedParameter) {
                if (stop.get()) return;
                // Matching is by exact token text, so only tokens spelled the same as
                // numberedParameter reach the processor.
                if (rNumberedParameter.getText().equals(numberedParameter)) {
                    boolean result = processor.process(rNumberedParameter);
                    if (!result) {
                        stop.set(true);
                    }
                }
            }

            @Override
            public void visitElement(PsiElement element) {
                // Returning without calling super stops recursion into nested scope holders.
                // acceptChildren begins below block itself, so block's own children are still
                // searched.
                if (stop.get()) return;
                //do not go into any included blocks
                if (element instanceof ScopeHolder) {
                    return;
                }
                super.visitElement(element);
            }
        });
    }

    @Nullable
    public static ScopeHolder getScopeHolder(@NotNull PsiElement element) {
        // getParentOfType here is strict, so the element itself is never returned even if it is a
        // ScopeHolder. The result is null when no ancestor matches.
        return PsiTreeUtil.getParentOfType(element, ScopeHolder.class);
    }
}
