/*
 * Handles Enter in Slim files with indentation-based rules. preprocessEnter first applies the base
 * class's skip checks. It passes Enter to the indent logic only when the token before the caret is
 * Slim, HTML or XML and not embedded outer code; otherwise it lets other handlers continue.
 * getNewIndent computes the deeper indent in the file's tab and space style.
 */
package org.jetbrains.plugins.slim;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.enter.BaseIndentEnterHandler;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.lang.ASTNode;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

/*
 * Indentation-based enter handling, applied only to Slim, HTML and XML tokens outside of embedded code.
 */
public final class SlimEnterHandler extends BaseIndentEnterHandler implements EnterHandlerDelegate {

    /**
     * Tokens passed to the base handler as those that open a deeper indent on the next line.
     */
    private static final TokenSet INDENT_INDICATORS =
            TokenSet.create(SlimTokenTypes.ID, SlimTokenTypes.CLASS,
                    SlimTokenTypes.TAG, SlimTokenTypes.FILTER,
                    SlimTokenTypes.HTML_COMMENT, SlimTokenTypes.CODE_COMMENT);

    public SlimEnterHandler() {
        // CODE_COMMENT with the "/" prefix is the line comment, and Slim WHITESPACE tokens are the
        // whitespace set.
        super(SlimLanguage.INSTANCE, INDENT_INDICATORS, SlimTokenTypes.CODE_COMMENT, "/",
                TokenSet.create(SlimTokenTypes.WHITESPACE), true);
    }

    @Override
    protected String getNewIndent(@NotNull PsiFile file, @NotNull Document document, @NotNull CharSequence oldIndent) {
        CodeStyleSettings currentSettings = CodeStyle.getSettings(file);
        CommonCodeStyleSettings.IndentOptions indentOptions = currentSettings.getIndentOptions(file.getFileType());

        String tabInSpaces = StringUtil.repeatSymbol(' ', indentOptions.TAB_SIZE);
        // The old indent plus INDENT_SIZE spaces; tabs are then expanded to TAB_SIZE spaces, and
        // with tab use each run of TAB_SIZE spaces becomes a tab. With both sizes 4, "\t" becomes
        // "\t    ", then eight spaces, then "\t\t".
        String newIndent = oldIndent + StringUtil.repeatSymbol(' ', indentOptions.INDENT_SIZE);

        newIndent = newIndent.replaceAll("\t", tabInSpaces);
        //код может прийти с отступом в виде нескольких табов. нужно их заменить на таб, если отступы установлены битыми
        if (indentOptions.USE_TAB_CHARACTER)
            newIndent = newIndent.replaceAll(tabInSpaces, "\t");
        return newIndent;
    }

    @Override
    public Result preprocessEnter(@NotNull PsiFile file,
                                  @NotNull Editor editor,
                                  @NotNull Ref<Integer> caretOffset,
                                  @NotNull Ref<Integer> caretAdvance,
                                  @NotNull DataContext dataContext,
                                  EditorActionHandler originalHandler) {
        Result result = shouldSkipWithResult(file, editor, dataContext);
        if (result != null)
            return result;

        final IElementType type = getElementTypeBeforeTheCaret(editor, file);
        // Only Slim, HTML and XML tokens outside OUTER_CODE get indent handling; anything else
        // returns Continue so other handlers proceed.
        if (type != null && (type.getLanguage() == SlimLanguage.INSTANCE || type.getLanguage() == HTMLLanguage.INSTANCE ||
                type.getLanguage() == XMLLanguage.INSTANCE) && !SlimTokenTypes.OUTER_CODE.contains(type)) {
            return super.preprocessEnter(file, editor, caretOffset,  caretAdvance, dataContext, originalHandler);
        }
        return Result.Continue;
    }

    @Nullable
    private static IElementType getElementTypeBeforeTheCaret(Editor editor, PsiFile file) {
        int caret = editor.getCaretModel().getOffset();

        PsiElement element = file.findElementAt(caret - 1);
        if (element == null)
            return null;

        ASTNode node = element.getNode();
        // Walks back over platform WHITE_SPACE nodes through tree siblings only; null when none
        // precedes.
        while (node != null && node.getElementType() == TokenType.WHITE_SPACE){
            node = node.getTreePrev();
        }
        return node == null ? null : node.getElementType();
    }
}
