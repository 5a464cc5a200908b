/*
 * Implements comment and uncomment actions for ERB templates. It hands the template text to the
 * commenter of the file's template data language, and turns each embedded Ruby tag into an ERB
 * comment by inserting '#' two characters into its opening token. The IDE first creates an
 * ErbCommenterData holding the PsiFile, then calls the line or block methods, which funnel into
 * commentCode and uncommentCode. Both edit the Document directly while reading positions from PSI
 * that is not reparsed between edits. They therefore work from the end of a range toward its
 * start, so earlier PSI offsets still match the text.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageCommenters;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveVisitor;
import com.intellij.psi.TokenType;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.erb.psi.IERbElementType;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbCommentImpl;

public class ErbCommenter implements Commenter, SelfManagingCommenter<ErbCommenter.ErbCommenterData> {
    /**
     * Returned as the plain Commenter line prefix; the self-managing methods below do the actual
     * editing.
     */
    public static final String XML_COMMENT_PREFIX = "<!--";
    /**
     * Token types that open an embedded Ruby tag; isRubyInjectionStart tests against them to
     * decide where the visitor inserts '#'.
     */
    private static final TokenSet RUBY_INJECTION_START_ELEMENTS =
            TokenSet.create(ERbTokenTypes.ERB_SCRIPTLET_START, ERbTokenTypes.ERB_EXPRESSION_START,
                    ERbTokenTypes.ERB_RAW_EXPRESSION_START);

    /**
     * Line and block states both carry only the PsiFile; lines and offsets are not stored because
     * each later call receives them again.
     */
    @Nullable
    public ErbCommenter.ErbCommenterData createLineCommentingState(int startLine, int endLine,
                                                                   @NotNull Document document, @NotNull PsiFile file) {
        return new ErbCommenter.ErbCommenterData(file);
    }

    @Nullable
    public ErbCommenter.ErbCommenterData createBlockCommentingState(int selectionStart, int selectionEnd,
                                                                    @NotNull Document document, @NotNull PsiFile file) {
        return new ErbCommenter.ErbCommenterData(file);
    }

    /**
     * Does nothing if the element at offset is already inside a comment. For any line but the
     * last, the end is the next line's start minus one, just before the line break; the last line
     * ends at the document end.
     */
    public void commentLine(int line, int offset, @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        if (isLineCommented(line, offset, document, data)) {
            return;
        }

        int lineEndOffset = line < document.getLineCount() - 1 ? document.getLineStartOffset(line + 1) - 1 : document.getTextLength();
        commentCode(offset, lineEndOffset, document, data.myFile, false);
    }

    /**
     * Mirrors commentLine but acts only when the offset lies in a comment, and takes the end from
     * getLineEndOffset.
     */
    public void uncommentLine(int line, int offset, @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        if (!isLineCommented(line, offset, document, data)) {
            return;
        }

        int lineEndOffset = document.getLineEndOffset(line);
        uncommentCode(offset, lineEndOffset, document, data.myFile);
    }

    /**
     * A line counts as commented when the leaf at offset, or any ancestor including itself, is a
     * PsiComment; only that one offset is checked, not the rest of the line.
     */
    public boolean isLineCommented(int line, int offset, @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        PsiElement element = data.myFile.findElementAt(offset);
        return PsiTreeUtil.getParentOfType(element, PsiComment.class, false) != null;
    }

    /**
     * Null because commentLine inserts the comment text itself through commentCode.
     */
    @Nullable
    public String getCommentPrefix(int line, @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        return null;
    }

    /**
     * Returns the whole range of the comment enclosing selectionStart, or null; selectionEnd is
     * not consulted.
     */
    @Nullable
    public TextRange getBlockCommentRange(int selectionStart, int selectionEnd,
                                          @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        PsiElement elementAtStartOffset = data.myFile.findElementAt(selectionStart);
        PsiComment comment = PsiTreeUtil.getParentOfType(elementAtStartOffset, PsiComment.class, false);
        if (comment != null) {
            return comment.getTextRange();
        }
        return null;
    }

    /**
     * Empty prefix and suffix, since the real markers come from the template language commenter
     * inside commentCode.
     */
    @Nullable
    public String getBlockCommentPrefix(int selectionStart,
                                        @NotNull Document document, @NotNull ErbCommenter.ErbCommenterData data) {
        return "";
    }

    @Nullable
    public String getBlockCommentSuffix(int selectionEnd, @NotNull Document document,
                                        @NotNull ErbCommenter.ErbCommenterData data) {
        return "";
    }

    public void uncommentBlockComment(int startOffset, int endOffset, Document document,
                                      ErbCommenter.ErbCommenterData data) {
        uncommentCode(startOffset, endOffset, document, data.myFile);
    }

    /**
     * Comments the selection when no comment encloses its start, or when that comment lies wholly
     * inside the selection. The returned range grows by the inserted characters: selecting 0..10
     * with a 4-char prefix, a 3-char suffix and two '#' gives 0..19. If the selection starts
     * inside a larger comment, the document is left alone and the selection is returned unchanged.
     */
    @NotNull
    public TextRange insertBlockComment(int startOffset, int endOffset, Document document,
                                        ErbCommenter.ErbCommenterData data) {
        TextRange commentRange = getBlockCommentRange(startOffset, endOffset, document, data);
        if (commentRange == null || commentRange.getStartOffset() >= startOffset && endOffset >= commentRange.getEndOffset()) {
            int lengthBefore = document.getTextLength();
            commentCode(startOffset, endOffset, document, data.myFile, true);
            return new TextRange(startOffset, endOffset + document.getTextLength() - lengthBefore);
        }
        return new TextRange(startOffset, endOffset);
    }

    @Nullable
    public String getLineCommentPrefix() {
        return XML_COMMENT_PREFIX;
    }

    /**
     * The plain Commenter block markers are null; block commenting goes through insertBlockComment
     * instead.
     */
    @Nullable
    public String getBlockCommentPrefix() {
        return null;
    }

    @Nullable
    public String getBlockCommentSuffix() {
        return null;
    }

    @Nullable
    public String getCommentedBlockCommentPrefix() {
        return null;
    }

    @Nullable
    public String getCommentedBlockCommentSuffix() {
        return null;
    }

    /**
     * Adds comments from endOffset back to startOffset. Nothing happens unless the view provider
     * is an ERbFileViewProvider whose template language has a commenter.
     */
    private static void commentCode(int startOffset, int endOffset, @NotNull Document document, @NotNull PsiFile psiFile,
                                    boolean blockComment) {
        Commenter templateLanguageCommenter = getTemplateLanguageCommenter(psiFile);
        if (templateLanguageCommenter == null) return;

        final int startLineNumber = document.getLineNumber(startOffset);
        final int endLineNumber = document.getLineNumber(Math.max(startOffset, endOffset - 1));
        final int documentLengthBeforeCommenting = document.getTextLength();

        ErbElementVisitor erbElementVisitor = new ErbElementVisitor(document);

        final String blockCommentWrapedWithNewLine;
        // When the range begins at a line start and ends right after a newline, so whole lines are
        // selected, the block markers get their own lines; uncommentCode removes these newlines
        // again.
        if ((startOffset == 0 || document.getCharsSequence().charAt(startOffset - 1) == '\n') &&
                endOffset > 0 && document.getCharsSequence().charAt(endOffset - 1) == '\n') {
            blockCommentWrapedWithNewLine = "\n";
        }
        else {
            blockCommentWrapedWithNewLine = "";
        }

        // Lines are handled bottom-up so insertions on a later line never shift the start offsets
        // of lines still to be processed.
        for (int i = endLineNumber; i >= startLineNumber; i--) {
            int lineEndOffset = document.getLineEndOffset(i);
            int lineStartOffset = document.getLineStartOffset(i);

            boolean templateCommentNeeded = false;
            // Walk from end to start to simplify nesting erb comment instructions processing
            for (PsiElement current = psiFile.findElementAt(Math.min(lineEndOffset, endOffset) - 1), prev;
                 current != null && current.getNode().getStartOffset() >= (blockComment ? Math.max(lineStartOffset, startOffset) : lineStartOffset);
                 current = prev) {
                // The walk starts at the last leaf before the line end or endOffset, and stops
                // once an element begins before the line start, or before max(line start,
                // startOffset) for block comments. Each element goes to the visitor, which
                // rewrites any Ruby tags inside it.
                erbElementVisitor.visitElement(current);

                // Any element that is neither whitespace nor an ERB type is template text, so the
                // line also needs a template-language comment; a line holding only Ruby tags gets
                // just the '#'.
                if (current.getNode().getElementType() != TokenType.WHITE_SPACE &&
                        !(current.getNode().getElementType() instanceof IERbElementType)) {
                    templateCommentNeeded = true;
                }

                // Falls back to the leaf just before the current element when it has no previous
                // sibling, so the walk climbs out of nested elements.
                prev = current.getPrevSibling();
                if (prev == null && current.getNode().getStartOffset() > 0) {
                    prev = psiFile.findElementAt(current.getNode().getStartOffset() - 1);
                }
            }

            // ErbElementVisitor adds chars to document, so we need shift offset to actual location.
            int addedOffset = document.getTextLength() - documentLengthBeforeCommenting;

            // The suffix is inserted before the prefix so startOffset stays valid when both land
            // on the same line; endOffset is shifted by the characters already added.
            if (blockComment) {
                if (i == endLineNumber) {
                    document.insertString(endOffset + addedOffset, templateLanguageCommenter.getBlockCommentSuffix() + blockCommentWrapedWithNewLine);
                }
                if (i == startLineNumber) {
                    document.insertString(startOffset, templateLanguageCommenter.getBlockCommentPrefix() + blockCommentWrapedWithNewLine);
                }
            }
            else if (templateCommentNeeded) {
                // With a line prefix only the line start is touched; otherwise the line is wrapped
                // in block markers, again inserting the suffix first so lineStartOffset stays
                // valid.
                String lineCommentPrefix = templateLanguageCommenter.getLineCommentPrefix();
                if (lineCommentPrefix != null) {
                    document.insertString(lineStartOffset, lineCommentPrefix);
                }
                else {
                    document.insertString(lineEndOffset + addedOffset, templateLanguageCommenter.getBlockCommentSuffix());
                    document.insertString(lineStartOffset, templateLanguageCommenter.getBlockCommentPrefix());
                }
            }
        }
    }

    /**
     * Undoes commentCode over startOffset..endOffset. It removes a trailing block suffix with the
     * newline before it, then the '#' of each ERB comment tag from the end backward, then a
     * leading block prefix with the newline after it, or else a line prefix.
     */
    private static void uncommentCode(int startOffset, int endOffset, @NotNull Document document, @NotNull PsiFile psiFile) {
        Commenter templateLanguageCommenter = getTemplateLanguageCommenter(psiFile);
        if (templateLanguageCommenter == null) return;

        String lineCommentPrefix = templateLanguageCommenter.getLineCommentPrefix();
        String blockCommentPrefix = templateLanguageCommenter.getBlockCommentPrefix();
        String blockCommentSuffix = templateLanguageCommenter.getBlockCommentSuffix();

        String elementText = getElementTextAt(endOffset - 1, psiFile);
        if (elementText == null) return;
        // The suffix is taken to end exactly at endOffset; its characters are deleted there,
        // together with a newline just before them, as added for whole-line block comments.
        if (blockCommentSuffix != null && elementText.endsWith(blockCommentSuffix)) {
            int commentSuffixOffset = endOffset - blockCommentSuffix.length();
            document.deleteString(commentSuffixOffset, endOffset);
            if (commentSuffixOffset > 0 && document.getCharsSequence().charAt(commentSuffixOffset - 1) == '\n') {
                document.deleteString(commentSuffixOffset - 1, commentSuffixOffset);
            }
        }

        do {
            PsiElement current = psiFile.findElementAt(endOffset - 1);
            if (current == null) {
                break;
            }

            // Only ERB comments starting inside the range are changed; for an ERB_COMMENT_START
            // token, the character at its offset 2, where the visitor puts '#', is deleted.
            PsiElement erbComment = PsiTreeUtil.getParentOfType(current, ERbCommentImpl.class);
            if (erbComment != null && erbComment.getNode().getStartOffset() >= startOffset) {
                current = erbComment.getFirstChild();

                if (current.getNode().getElementType() == ERbTokenTypes.ERB_COMMENT_START) {
                    document.deleteString(current.getNode().getStartOffset() + 2, current.getNode().getStartOffset() + 3);
                }
            }
            // Each pass moves endOffset to the start of the element just handled, so the loop
            // steps backward and ends once an element reaches startOffset.
            if (current.getNode().getStartOffset() <= startOffset) {
                break;
            }
            endOffset = current.getNode().getStartOffset();
        } while (endOffset > startOffset);

        // Retrieve text again after iterating to avoid removing incorrect ranges.
        elementText = getElementTextAt(startOffset, psiFile);
        if (elementText == null) return;

        // The newline after the prefix is deleted before the prefix itself so
        // blockCommentPrefixEndOffset still points at it.
        if (blockCommentPrefix != null && elementText.startsWith(blockCommentPrefix)) {
            int blockCommentPrefixEndOffset = startOffset + blockCommentPrefix.length();
            if (blockCommentPrefixEndOffset < document.getTextLength() &&
                    document.getCharsSequence().charAt(blockCommentPrefixEndOffset) == '\n') {
                document.deleteString(blockCommentPrefixEndOffset, blockCommentPrefixEndOffset + 1);
            }
            document.deleteString(startOffset, blockCommentPrefixEndOffset);
        }
        else if (lineCommentPrefix != null && elementText.startsWith(lineCommentPrefix)) {
            document.deleteString(startOffset, startOffset + lineCommentPrefix.length());
        }
    }

    /**
     * Null for files not backed by an ERbFileViewProvider, or when the template data language has
     * no registered commenter; callers then leave the document unchanged.
     */
    @Nullable
    private static Commenter getTemplateLanguageCommenter(@NotNull PsiFile psiFile) {
        if (!(psiFile.getViewProvider() instanceof ERbFileViewProvider)) {
            return null;
        }

        Language templateLanguage = ((ERbFileViewProvider) psiFile.getViewProvider()).getTemplateDataLanguage();
        return LanguageCommenters.INSTANCE.forLanguage(templateLanguage);
    }

    @Nullable
    private static String getElementTextAt(int offset, @NotNull PsiFile psiFile) {
        PsiElement current = psiFile.findElementAt(offset);
        return current != null ? current.getText() : null;
    }

    /**
     * True for scriptlet, expression and raw expression start tokens, and for outer-language
     * elements of type RHTML_INJECTION_IN_HTML.
     */
    private static boolean isRubyInjectionStart(PsiElement current) {
        IElementType elementType = PsiUtilCore.getElementType(current);
        return RUBY_INJECTION_START_ELEMENTS.contains(elementType) ||
                current instanceof OuterLanguageElement && elementType == ERbTokenTypes.RHTML_INJECTION_IN_HTML;
    }

    /**
     * Per-action state carrying the PsiFile that all offset lookups use.
     */
    static class ErbCommenterData extends CommenterDataHolder {
        @NotNull
        PsiFile myFile;

        ErbCommenterData(@NotNull PsiFile file) {
            myFile = file;
        }
    }

    /**
     * Walks a PSI subtree and inserts '#' two characters into each Ruby tag start it meets,
     * without descending into those tags.
     */
    private static class ErbElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
        private final Document myDocument;

        ErbElementVisitor(Document document) {
            myDocument = document;
        }

        @Override
        public void visitElement(PsiElement element) {
            super.visitElement(element);

            if (isRubyInjectionStart(element)) {
                myDocument.insertString(element.getNode().getStartOffset() + 2, "#");
            }
            else {
                PsiElement[] children = element.getChildren();
                // Children are visited last to first so each insertion falls after every offset
                // still to be read, keeping the unreparsed PSI offsets in line with the document.
                for (int i = children.length - 1; i >= 0; i--) {
                    PsiElement child = children[i];
                    visitElement(child);
                }
            }
        }
    }
}
