/*
 * Quick fix that deletes one hash entry, together with one neighbouring comma, from the
 * association list or expression list that holds it, so the entries left behind stay
 * comma-separated. It first finds the entry and its enclosing list from the problem's element. It
 * then removes either the comma before the entry plus the entry, or, for an entry with no comma
 * before it, the entry up to the next association.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public class RubyRemoveHashKeyFix extends RubyFix {
    private static final Logger LOG = Logger.getInstance(RubyRemoveHashKeyFix.class);

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
        final PsiElement entry;
        // The flagged element may be the association itself or something inside it; in the second
        // case the nearest enclosing association, array or indexing expression becomes the entry
        // to delete.
        final RPsiElement psiElement = (RPsiElement) descriptor.getPsiElement();
        entry = (psiElement instanceof RAssoc) ? psiElement : PsiTreeUtil.getParentOfType(psiElement, RAssoc.class, RArray.class, RArrayIndexing.class);
        if (entry == null) {
            return;
        }
        final PsiElement parent = PsiTreeUtil.getParentOfType(psiElement, RAssocList.class, RListOfExpressions.class);
        if (parent == null) {
            return;
        }
        // Example: in {"a" => 1, "a" => 2}, removing the second entry finds the comma before it
        // and deletes `, "a" => 2` in one range.
        final PsiElement sibling = PsiTreeUtil.skipWhitespacesBackward(entry);
        if (isComma(sibling)) {
            parent.deleteChildRange(sibling, entry);
        } else {
            // With no comma before it, the entry is taken to lead the list, so the range runs from
            // the entry to the child just before the next association. For {"a" => 1, "a" => 2}
            // this deletes `"a" => 1, ` and leaves `"a" => 2` first.
            PsiElement nextHashKey = PsiTreeUtil.getNextSiblingOfType(entry, RAssoc.class);
            LOG.assertTrue(nextHashKey != null, "Duplicated hash key shouldn't be null.");
            PsiElement before = PsiTreeUtil.getPrevSiblingOfType(nextHashKey, PsiElement.class);
            LOG.assertTrue(before != null, "Child before duplicated hash key shouldn't be null.");
            parent.deleteChildRange(entry, before);
        }
    }

    /**
     * Null-tolerant, so an entry with nothing before it falls through to the forward-deletion
     * branch.
     */
    private static boolean isComma(PsiElement element) {
        return element != null && (element.getNode().getElementType() == RubyTokenTypes.tCOMMA);
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return RBundle.message("inspection.duplicated.keys.in.hash.fix.delete");
    }
}
