/*
 * Classifies Ruby elements for read and write usage highlighting. It decides which elements can be
 * classified at all, whether a declaration counts as a write, and whether each reference reads or
 * writes. Reference access is delegated to expression access, which counts an expression as a
 * write only when it is a declaration.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RVariable;

public class RubyReadWriteAccessDetector extends ReadWriteAccessDetector {

    @Override
    public boolean isReadWriteAccessible(@NotNull final PsiElement element) {
        // An identifier qualifies only as a parameter or a local variable. Any other identifier
        // returns false here and never reaches the attribute check below.
        if (element instanceof RIdentifier) {
            final RIdentifier id = (RIdentifier) element;
            return id.isParameter() || id.isLocalVariable();
        }
        if (element instanceof RVariable) {
            return true;
        }
        // An element that defines an attribute, shown by a non-null defined attribute name, also
        // qualifies.
        if (RubyCallTypes.getDefinedAttributeName(element) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDeclarationWriteAccess(@NotNull PsiElement element) {
        if ((element instanceof RPsiElement)
                && (UsageAnalyzer.isDeclaration((RPsiElement) element) || UsageAnalyzer.isParameter((RPsiElement) element))) {
            // Attributes actually aren't declarations.
            if (RubyCallTypes.getDefinedAttributeName(element) != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference) {
        // Access depends only on the reference's own element, and the referenced element is not
        // consulted.
        return getExpressionAccess(reference.getElement());
    }

    @NotNull
    @Override
    public Access getExpressionAccess(@NotNull PsiElement expression) {
        // Anything that is not a declaration, including an expression of unknown kind, defaults to
        // Read.
        return RubyPsiUtil.isDeclaration(expression) ? Access.Write : Access.Read;
    }
}
