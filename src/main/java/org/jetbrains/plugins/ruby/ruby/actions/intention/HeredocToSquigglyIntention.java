/*
 * Offers, from Ruby 2.3 on, to turn a plain heredoc whose body has zero common indentation into a
 * squiggly heredoc. Both isAvailable and invoke resolve the heredoc id from the caret element
 * through findHeredocId. invoke parses a tiny standalone file holding an empty squiggly heredoc
 * with the same identifier, then swaps its id and its indented end token in for the real id and
 * end marker. Finally it reformats the text from the body's start to the new end marker.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.HeredocsManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocValueImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Converts heredoc to squiggly heredoc.
 */
public class HeredocToSquigglyIntention extends PsiElementBaseIntentionAction {

    public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element)
            throws IncorrectOperationException {
        final RHeredocId id = findHeredocId(element);
        if (id == null) return;

        final RHeredocValue value = id.getHeredocValue();
        if (value == null) return;

        // Create dummy heredoc
        final String dummyHeredoc = "<<~" + id.getId() + "\n" + id.getId();
        RFile dummyRubyFile = RubyElementFactory.createRubyFile(project, dummyHeredoc, LanguageLevel.RUBY23);
        if (dummyRubyFile == null) throw new IncorrectOperationException("Dummy ruby file is null");
        final RHeredocId dummyId = PsiTreeUtil.findChildOfType(dummyRubyFile, RHeredocId.class);

        // the last token should be the actual heredoc end.
        final PsiElement dummyHeredocEnd = PsiTreeUtil.getDeepestLast(dummyRubyFile);
        // Both borrowed pieces are required, and the check runs before anything in the real file
        // changes, so a failed dummy parse aborts with no partial edit.
        if (dummyId == null || dummyHeredocEnd.getNode().getElementType() != RubyTokenTypes.tHEREDOC_INDENTED_END) {
            throw new IncorrectOperationException("Could not construct dummy id");
        }

        final PsiFile file = value.getContainingFile(); // needed for reformat
        // The end marker is looked up before id.replace, while the tree still has its original
        // shape; it is null when the next visible leaf is not a heredoc end token.
        final PsiElement heredocEnd = findHeredocEnd(value);

        id.replace(dummyId);
        // Without a found end marker only the id is replaced, and the reformat range then stops at
        // the end of the body.
        PsiElement newHeredocEnd = heredocEnd != null ? heredocEnd.replace(dummyHeredocEnd) : null;
        PsiElement endElement = newHeredocEnd != null ? newHeredocEnd : value;

        // Reformat text from id to the end of existing heredocEnd
        CodeStyleManager.getInstance(project).reformatText(file, value.getTextRange().getStartOffset(),
            endElement.getTextRange().getEndOffset());
    }

    public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
        // Matches the language level used for the dummy parse in invoke.
        if (RubyPsiUtil.getLanguageLevel(element).isLessThan(LanguageLevel.RUBY23)) return false;
        final RHeredocId id = findHeredocId(element);
        // Ids whose prefix is already squiggly are rejected.
        if (id == null || HeredocsManager.isSquiggly(id.getIdPrefix())) return false;
        final RHeredocValue value = id.getHeredocValue();
        if (value == null) return false;
        // it's basically superfluous heredoc
        final String text = value.getText();
        if (text.isEmpty()) return true;
        // there could be \n in strings
        if (StringUtil.isEmptyOrSpaces(text) && StringUtil.containsAnyChar(text, " \t")) return false;
        // Offered only when getIndentForLines reports 0 for the body split on newlines.
        return RHeredocValueImpl.getIndentForLines(StringUtil.split((CharSequence) text, "\n")) == 0;
    }

    @Nls @NotNull
    public String getFamilyName() {
        return RBundle.message("ruby.intentions.heredoc.to.squiggly.name");
    }

    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.heredoc.to.squiggly.name");
    }

    @Nullable
    private static RHeredocId findHeredocId(@NotNull PsiElement element) {
        final PsiElement parent = element.getParent();
        if (element instanceof RHeredocId) {
            return (RHeredocId) element;
        } else if (parent instanceof RHeredocId) {
            return (RHeredocId) parent;
        } else if (element instanceof RHeredocValue) {
            return ((RHeredocValue) element).getIdElement();
        } else if (parent instanceof RHeredocValue) {
            return ((RHeredocValue) parent).getIdElement();
        } else return null;
    }


    @Nullable
    private static PsiElement findHeredocEnd(@NotNull RHeredocValue value) {
        // The end marker must be the first visible leaf after the body; plain and indented end
        // tokens are both accepted.
        final PsiElement next = PsiTreeUtil.nextVisibleLeaf(value);
        if (next == null) return null;
        final IElementType type = next.getNode().getElementType();
        return type == RubyTokenTypes.tHEREDOC_INDENTED_END || type == RubyTokenTypes.tHEREDOC_END ? next : null;
    }
}
