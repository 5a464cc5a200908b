/*
 * Soft, poly-variant reference base shared by symbol and hash-key elements. The referenced range
 * excludes the leading ':' for symbols, and the canonical name is the symbol value or the key's
 * text. Renaming strips a leading '@' before delegating to the element's own setName. Completion
 * adds, besides the base variants, the text of each other symbol and assoc key in the same file
 * that passes TextUtil.isCID.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.codeInsight.completion.CompletionData;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public abstract class RSymbolOrAssocKeyReference extends RPsiPolyVariantReferenceBase {
    protected RSymbolOrAssocKeyReference(@NotNull final RPsiElement symbolOrAssoc) {
        super(symbolOrAssoc, symbolOrAssoc);
        // Subclasses must pass a symbol or an assoc key; with assertions disabled, other elements
        // are not rejected here.
        assert myElement instanceof RSymbol || myElement instanceof RAssocKey : "Symbol or assoc key expected!";
    }

    @Override
    protected boolean isConstantReference() {
        return false;
    }

    @NotNull
    public TextRange getRangeInElement() {
        // for symbols we skip the ':' prefix
        final int skipPrefixLen = (myElement instanceof RSymbol) ? 1 : 0;
        return TextRange.create(skipPrefixLen, myElement.getTextLength());
    }

    @NotNull
    public String getCanonicalText() {
        return getElementContent();
    }

    @NotNull
    protected String getElementContent() {
        final String text;
        // Symbols use getValue, the text of their content, while assoc keys use their full text.
        if (myElement instanceof RSymbol) {
            text = ((RSymbol) myElement).getValue();
        } else {
            text = myElement.getText();
        }

        return text;
    }

    @Nullable
    public PsiElement handleElementRename(@NotNull final String newElementName) throws IncorrectOperationException {
        // A new name such as '@count' is passed on as 'count'; any other name passes unchanged.
        return ((PsiNamedElement) myElement).setName(
                newElementName.startsWith("@") ? newElementName.substring(1) : newElementName
        );
    }

    public void addCompletions(@NotNull final CompletionParameters parameters,
                               final ProcessingContext context, @NotNull final CompletionResultSet result) {

        super.addCompletions(parameters, context, result);
        // Walks the entire containing file on each completion call, so the cost grows with file
        // size.
        myElement.getContainingFile().accept(new RubyRecursiveElementVisitor() {

            public void visitRSymbol(final RSymbol symbol) {
                // The element being completed is skipped so that it does not offer its own text.
                if (myElement == symbol) {
                    return;
                }

                final String text = RubyPsiUtil.getElementText(symbol);
                // Only texts accepted by TextUtil.isCID become lookup items.
                if (TextUtil.isCID(text)) {
                    result.addElement(CompletionData.objectToLookupItem(text));
                }
            }

            public void visitRAssocKey(final RAssocKey assocKey) {
                if (myElement == assocKey) {
                    return;
                }

                final String text = assocKey.getText();
                if (TextUtil.isCID(text)) {
                    result.addElement(CompletionData.objectToLookupItem(text));
                }
            }
        });
    }

    /**
     * Being soft, an unresolved symbol is not flagged as an error.
     */
    public boolean isSoft() {
        return true;
    }

    protected String getName() {
        return getElementContent();
    }
}
