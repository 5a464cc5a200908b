/*
 * Reindents multi-line text pasted into Slim files so that it fits the indentation at the caret.
 * preprocessOnPaste does all the work. It brings tabs or spaces into line with the code style,
 * then strips the pasted text's common indent with getMinIndent and trimLeadingSpaces. It then
 * picks a target indent from the caret's line, from an enclosing filter or static-content block
 * (isInsideFilterOrStaticContent, getFilterIndent), or from a filter name just before the caret
 * (isAfterFilterName), and prefixes each line with it. Widths are counted in columns, with a tab
 * counting as the indent size; copied text is left as it is.
 */
package org.jetbrains.plugins.slim;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.psi.impl.SlimFilterImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimTagImpl;

public class SlimCopyPasteProcessor implements CopyPastePreProcessor {
    /**
     * Returning null leaves the copied text as it is.
     */
    @Nullable
    @Override
    public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
        return null;
    }

    private static boolean isWhiteSpace(char c) {
        return c == '\t' || c == ' ';
    }

    /**
     * Smallest indent width over the lines, a space counting 1 and a tab tabSize; split drops
     * trailing empty pieces, so a final newline adds no zero-width line. For "  a\n\tb" with
     * tabSize 4 the result is 2.
     */
    private static int getMinIndent(String text, int tabSize) {
        String[] lines = text.split("\n");
        int minIndent = Integer.MAX_VALUE;
        for (String line : lines) {
            int indent = 0;
            for (int i = 0; i < line.length() && isWhiteSpace(line.charAt(i)); ++i) {
                if (line.charAt(i) == ' ')
                    ++indent;
                else
                    indent += tabSize;
            }
            minIndent = Math.min(minIndent, indent);
        }
        return minIndent == Integer.MAX_VALUE ? 0 : minIndent;   // only line breaks: no line to measure
    }

    /**
     * True when only spaces and tabs lie between the previous line break (or the document start)
     * and the caret, so the pasted text opens its line.
     */
    private static boolean startsTheLine(Document document, int caretOffset) {
        int i;
        for (i = caretOffset - 1; i >= 0 && isWhiteSpace(document.getText().charAt(i)); --i) ;
        return i < 0 || document.getText().charAt(i) == '\n';
    }

    /**
     * Cuts the common indent found by getMinIndent from every line and keeps the relative indents.
     * The -1 limit keeps trailing empty pieces so a final line break survives, and the extra "\n"
     * appended after the last piece is deleted. For "  a\n    b" the result is "a\n  b".
     */
    private static String trimLeadingSpaces(String text, int tabSize) {
        String[] lines = text.split("\n", -1);
        int minIndent = getMinIndent(text, tabSize);
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line.substring(getIndentLength(line, minIndent, tabSize))).append("\n");
        }
        result.deleteCharAt(result.length() - 1);   //убираем последий символ \n
        return result.toString();
    }

    /**
     * Number of leading whitespace characters that make up the given width, a tab counting tabSize.
     */
    private static int getIndentLength(String line, int width, int tabSize) {
        // Stops once the width is reached, so a tab that crosses it is removed whole: width 2 with
        // tabSize 4 on "\tx" returns 1.
        int i = 0;
        for (int w = 0; i < line.length() && w < width && isWhiteSpace(line.charAt(i)); ++i)
            w += line.charAt(i) == ' ' ? 1 : tabSize;
        return i;
    }

    /**
     * Width of an indent string in columns; any character that is not a space counts tabSize.
     */
    private static int getIndentSize(String indent, int tabSize) {
        int result = 0;
        for (int i = 0; i < indent.length(); ++i) {
            if (indent.charAt(i) == ' ')
                ++result;
            else
                result += tabSize;
        }
        return result;
    }

    /**
     * Indent width of the nearest enclosing tag or filter, read from the INDENT token just before
     * it; 0 when there is no such container or its previous sibling is not an INDENT.
     */
    private static int getFilterIndent(PsiElement element, int tabSize) {
        PsiElement container = PsiTreeUtil.getParentOfType(element, SlimTagImpl.class, SlimFilterImpl.class);
        if (container != null) {
            PsiElement indent = container.getPrevSibling();
            if (indent != null && indent.getNode().getElementType() == SlimTokenTypes.INDENT)
                return getIndentSize(indent.getText(), tabSize);
        }
        return 0;
    }

    @NotNull
    @Override
    public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText) {
        if (file.getLanguage() != SlimLanguage.INSTANCE)
            return text;   //обрабатываем только поведение в slim файлах

        // Single-line text is pasted unchanged; reindenting only affects later lines.
        if (!text.contains("\n"))
            return text;

        Document document = editor.getDocument();
        // The PSI must match the document before findElementAt and the tree lookups below.
        PsiDocumentManager.getInstance(project).commitDocument(document);
        CodeStyleSettings codeStyleSettings = CodeStyle.getSettings(file);
        boolean useTabs = codeStyleSettings.useTabCharacter(SlimFileType.SLIM);
        char indentChar = useTabs ? '\t' : ' ';
        int indentSize = codeStyleSettings.getIndentSize(SlimFileType.SLIM);
        String oneIndentString = StringUtil.repeatSymbol(indentChar, indentSize);
        final CaretModel caretModel = editor.getCaretModel();

        final SelectionModel selectionModel = editor.getSelectionModel();
        // With a selection the paste replaces it, so the context is taken at the selection start.
        int caretOffset = selectionModel.getSelectionStart() != selectionModel.getSelectionEnd() ?
                selectionModel.getSelectionStart() : caretModel.getOffset();

        // Element just before the caret, or the one at offset 0; without one the text is pasted
        // unchanged.
        PsiElement element = file.findElementAt(Math.max(caretOffset - 1, 0));
        if (element == null)
            return text;

        // Indents are first brought to the file's style so the width sums below work in one unit.
        if (useTabs)
            text = convertIndentToTabs(text, indentSize);
        else
            text = convertTabsToIndents(text, oneIndentString);
        int lineNumber = editor.getDocument().getLineNumber(caretOffset);
        int lineStart = editor.getDocument().getLineStartOffset(lineNumber);
        boolean startsTheLine = startsTheLine(document, caretOffset);   //контекст вокруг места вставки текста. стоит ли он в начале строки или текст продолжает существующую строку
        int minIndent;
        String newText = "";
        // minIndent is measured on the converted text before trimming removes it.
        minIndent = getMinIndent(text, indentSize);
        text = trimLeadingSpaces(text, indentSize);   //уберем ненужные отступы в вставляемом тексте. оставим только относительные

        boolean isAfterFilterName = isAfterFilterName(file, caretOffset);   //если вставляем после названия фильтра и далее идет код фильтра
        if (isAfterFilterName) {
            // The pasted block starts on a new line below the filter name.
            newText += "\n";
            lineStart = caretOffset;      //игнорируем любой текст в той же строке
            startsTheLine = true;
        }

        // When startsTheLine holds, this substring is only spaces and tabs: the indent the caret
        // already sits at.
        String lineIndent = document.getText().substring(lineStart, caretOffset);
        int minimumAllowableIndent = startsTheLine ? getIndentSize(lineIndent, indentSize) : 0;   //минимальный возможный отступ вставляемого текст от начала
        int indent;
        // Inside a filter or static content the block goes at least one indent deeper than the
        // filter (filter at 2, indentSize 2 gives 4). Elsewhere the text's own common indent is
        // kept and shifted by the caret's indent.
        if (isInsideFilterOrStaticContent(file, caretOffset)) {
            int filterIndent = getFilterIndent(element, indentSize);
            indent = Math.max(filterIndent + indentSize, minimumAllowableIndent);   //вставляемый текст можно сместить в соответсвтии с фильтром
        } else
            indent = minIndent + minimumAllowableIndent;

        // Pieces keep their "\n" because the separator is not excluded, so concatenating them
        // needs no extra breaks.
        List<String> strings = StringUtil.split(text, "\n", false);
        boolean firstLine = true;
        for (String string : strings) {
            String indentString;
            // The first line continues the caret's line. If the caret starts the line, it gets
            // only the part of indent beyond minimumAllowableIndent; otherwise it gets nothing.
            // Later lines get the full indent; with tabs the width is divided by indentSize, so 4
            // over 2 gives two tabs.
            if (firstLine) {
                if (startsTheLine)
                    indentString = StringUtil.repeatSymbol(indentChar, useTabs ? (indent - minimumAllowableIndent) / indentSize : indent - minimumAllowableIndent);
                else
                    indentString = "";
            } else
                indentString = StringUtil.repeatSymbol(indentChar, useTabs ? indent / indentSize : indent);
            // Example with spaces and indentSize 2: pasting "  a\n    b" after four spaces on an
            // empty line gives minIndent 2, text "a\n  b" and indent 6, so "  a\n" then "      " +
            // "  b", putting a at column 6 and b at 8.
            newText += indentString + string;
            firstLine = false;
        }
        return newText;
    }

    /**
     * True when the first token before the caret, after walking back over Slim WHITESPACE
     * siblings, is a FILTER token; false at offset 0.
     */
    private static boolean isAfterFilterName(PsiFile file, int caretOffset) {
        PsiElement element = caretOffset > 0 ? file.findElementAt(caretOffset - 1) : null;
        while (element != null && element.getNode().getElementType() == SlimTokenTypes.WHITESPACE)
            element = element.getPrevSibling();
        if (element != null && element.getNode().getElementType() == SlimTokenTypes.FILTER)
            return true;

        return false;
    }

    /**
     * True when the nearest enclosing tag or filter begins with a FILTER or STATIC_CONTENT_START
     * token, so the caret is inside that block's text.
     */
    private static boolean isInsideFilterOrStaticContent(PsiFile file, int caretOffset) {
        PsiElement element = caretOffset > 0 ? file.findElementAt(caretOffset - 1) : null;
        if (element == null)
            return false;

        PsiElement tag = PsiTreeUtil.getParentOfType(element, SlimTagImpl.class, SlimFilterImpl.class);
        PsiElement child = tag != null ? tag.getFirstChild() : null;
        return child != null && (child.getNode().getElementType() == SlimTokenTypes.FILTER ||
                child.getNode().getElementType() == SlimTokenTypes.STATIC_CONTENT_START);
    }

    /**
     * Counts leading space and tab characters, not columns: a tab and a space each add one.
     */
    private static int getIndentSize(String line) {
        int i;
        for (i = 0; i < line.length() && isWhiteSpace(line.charAt(i)); ++i) ;
        return i;
    }

    private static String convertIndentToTabs(String text, int indentSize) {
        String[] lines = text.split("\n", -1);
        int[] indents = new int[lines.length];
        for (int i = 0; i < lines.length; ++i)
            indents[i] = getIndentSize(lines[i]);

        for (int i = indentSize; i > 0; --i) {
            for (int j = 0; j < lines.length; ++j) {
                String line = lines[j];
                String tabIndent = StringUtil.repeatSymbol('\t', indents[j]);
                String newLine = tabIndent + line.trim();
                lines[j] = newLine;
            }
        }
        return StringUtil.join(lines, "\n");
    }

    /**
     * Every tab in the text, not only leading ones, becomes one indent unit; the replacement holds
     * only spaces, so replaceAll inserts it literally.
     */
    private static String convertTabsToIndents(String text, String oneIndentString) {
        return text.replaceAll("\t", oneIndentString);
    }
}
