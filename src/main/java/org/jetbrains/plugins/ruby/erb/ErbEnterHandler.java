/*
 * Auto-closes an ERB do block on Enter. When the caret sits right after the '%>' of a Ruby tag
 * whose do block lacks an end keyword and starts on the caret's line, it inserts a new line with
 * '<% end %>' at the caret and reindents it. preprocessEnter runs before the normal Enter handling
 * and returns Continue on every path, so the regular line break is still added.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RControlStructureStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;

public class ErbEnterHandler extends EnterHandlerDelegateAdapter {
    public EnterHandlerDelegate.Result preprocessEnter(@NotNull PsiFile file, @NotNull Editor editor, @NotNull Ref<Integer> caretOffset, @NotNull Ref<Integer> caretAdvance, @NotNull DataContext dataContext, EditorActionHandler originalHandler) {
        // Only acts on files whose view provider includes the ERB language, and skips the Ruby PSI
        // file of that provider.
        if (file.getViewProvider().getLanguages().contains(ERbLanguage.RHTML) && !file.getLanguage().equals(RubyLanguage.INSTANCE)) {
            closeDoBlock(file, editor, caretOffset.get());
            return EnterHandlerDelegate.Result.Continue;
        }
        return EnterHandlerDelegate.Result.Continue;
    }

    private static void closeDoBlock(@NotNull PsiFile file, @NotNull Editor editor, int caretOffset) {
        PsiElement element = file.findElementAt(caretOffset - 1);
        if (element == null) return;

        if (element.getNode().getElementType() == ERbTokenTypes.ERB_SCRIPTLET_END) {
            // The Ruby code lies just before the '%>' token, so the enclosing control structure is
            // looked up from the character before it.
            PsiElement rubyElement = file.findElementAt(element.getTextOffset() - 1);
            RControlStructureStatement controlStatement = PsiTreeUtil.getParentOfType(rubyElement, RControlStructureStatement.class);
            if (!(controlStatement instanceof RDoCodeBlock)) {
                return;
            }
            PsiElement last = controlStatement.getLastChild();
            // A last child that is the end keyword means the block is already closed; the line
            // check stops this for blocks begun on an earlier line.
            if (last != null && last.getNode().getElementType() != RubyTokenTypes.kEND) {
                Document document = editor.getDocument();
                int doBlockLine = document.getLineNumber(controlStatement.getTextOffset());
                int cursorLine = editor.getCaretModel().getLogicalPosition().line;
                if (doBlockLine != cursorLine) {
                    return;
                }

                editor.getDocument().insertString(caretOffset, "\n<% end %>");
                // caretOffset + 1 is the start of the inserted '<% end %>' line, just past its
                // newline.
                CodeStyleManager.getInstance(file.getProject()).adjustLineIndent(document, caretOffset + 1);
            }
        }
    }
}
