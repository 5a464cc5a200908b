// Stand-in for the host platform's com.intellij.codeInsight.editorActions.enter.BaseIndentEnterHandler.
package com.intellij.codeInsight.editorActions.enter;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/**
 * Enter for indentation-based languages: the new line gets the old line's indent, or a deeper one
 * after a line that opens a block.
 */
public class BaseIndentEnterHandler extends EnterHandlerDelegateAdapter {
  private final Language myLanguage;
  /**
   * Kept but never read in this stub. The platform handler uses these tokens to indent the new
   * line one level deeper after a line that opens a block; here the new line only copies the old
   * indent.
   */
  private final TokenSet myIndentTokens;
  private final IElementType myLineCommentType;
  private final String myLineCommentPrefix;
  private final TokenSet myWhitespaceTokens;
  private final boolean myWorksWithFormatter;

  public BaseIndentEnterHandler(Language language, TokenSet indentTokens, IElementType lineCommentType, String lineCommentPrefix,
                                TokenSet whitespaceTokens) {
    this(language, indentTokens, lineCommentType, lineCommentPrefix, whitespaceTokens, false);
  }

  public BaseIndentEnterHandler(Language language, TokenSet indentTokens, IElementType lineCommentType, String lineCommentPrefix,
                                TokenSet whitespaceTokens, boolean worksWithFormatter) {
    myLanguage = language;
    myIndentTokens = indentTokens;
    myLineCommentType = lineCommentType;
    myLineCommentPrefix = lineCommentPrefix;
    myWhitespaceTokens = whitespaceTokens;
    myWorksWithFormatter = worksWithFormatter;
  }

  /** Null when the hook applies here; Continue when the file is not in the handler's language. */
  protected Result shouldSkipWithResult(PsiFile file, Editor editor, DataContext dataContext) {
    return file.getLanguage() == myLanguage ? null : Result.Continue;
  }

  protected String getNewIndent(PsiFile file, Document document, CharSequence oldIndent) {
    return oldIndent.toString();
  }

  /** Breaks the line at the caret and indents the new line as {@link #getNewIndent} says. */
  @Override
  public Result preprocessEnter(PsiFile file, Editor editor, Ref<Integer> caretOffset, Ref<Integer> caretAdvance,
                                DataContext dataContext, EditorActionHandler originalHandler) {
    Result skip = shouldSkipWithResult(file, editor, dataContext);
    if (skip != null) return skip;
    Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();
    int caret = editor.getCaretModel().getOffset();
    int lineStart = caret;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < caret && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String indent = getNewIndent(file, document, text.subSequence(lineStart, indentEnd));
    // Unlike the platform handler, this stub never carries a line comment's prefix onto the new
    // line. It inserts only the break and the indent.
    document.insertString(caret, "\n" + indent);
    editor.getCaretModel().moveToOffset(caret + 1 + indent.length());
    return Result.Stop;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public String getLineCommentPrefix() {
    return myLineCommentPrefix;
  }

  public TokenSet getWhitespaceTokens() {
    return myWhitespaceTokens;
  }

  public boolean worksWithFormatter() {
    return myWorksWithFormatter;
  }
}
