/*
 * Customizes typing in Ruby files. Before a character is inserted, it pairs quotes, brackets and
 * block-parameter pipes, or steps over a closing character that is already there. After insertion
 * it expands '#' into interpolation braces, closes percent-literal delimiters, can close a do
 * block on space, and may re-indent the line. Most decisions read token types from the editor
 * highlighter's iterator around the caret. The exception is wrapping a selection on '#', which
 * inspects PSI elements. Returning STOP means the handler already changed the document or caret
 * itself; CONTINUE leaves the default typing behavior in place.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor.handlers;

import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.actions.RubyEditorWrapper;
import org.jetbrains.plugins.ruby.ruby.actions.editor.RubyEditorOptions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyDoBlockInsertHandler;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyCoreElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * Implementing RubyTokenTypes lets the token constants below be used unqualified.
 */
public class RubyTypedHandler extends TypedHandlerDelegate implements RubyTokenTypes {


  /**
   * Used by handleOpenBrace: when the token right after a newly typed opening brace is in this
   * set, the matching closing brace is inserted as well.
   */
  private static final TokenSet INSERT_QUOTE_OR_BRACE_BEFORE = TokenSet.orSet(
    TokenBNF.tBINARY_OPS,
    TokenBNF.tCALL,
    TokenSet.create(
      tDOT2, tDOT3, tCOMMA, tCOLON, tCOLON2, tCOLON3, tQUESTION, tEXCLAMATION,
      tWHITE_SPACE, tEOL, tRPAREN, tRBRACE, tRBRACK, tSTRING_DEND
    )
  );


  @NotNull
  @Override
  public TypedHandlerDelegate.Result beforeCharTyped(final char c, @NotNull final Project project,
                                                     @NotNull final Editor editor, @NotNull final PsiFile file, @NotNull final FileType fileType) {

    // Viewers and read-only documents are left to the platform, which would reject edits anyway.
    if (file.getLanguage() != RubyFileType.RUBY.getLanguage() || editor.isViewer() || !editor.getDocument().isWritable()) return Result.CONTINUE;

    // All pairing logic below tracks a single caret offset, so multi-caret typing falls back to
    // default behavior.
    if (editor.getCaretModel().getCaretCount() > 1) return Result.CONTINUE;

    // The text is taken before the typed character is inserted, so caret offsets index it
    // directly.
    final String text = editor.getDocument().getText();

    final CodeInsightSettings settings = CodeInsightSettings.getInstance();
    // Backticks are paired like quotes; whatever the quote handler returns, including CONTINUE, is
    // the final result.
    if (settings.AUTOINSERT_PAIR_QUOTE && (TextUtil.isQuote(c) || c == '`')) {
      return handleQuoteTyped(editor, c, text);
    } else if (settings.AUTOINSERT_PAIR_BRACKET &&
               TextUtil.isOpenBrace(c)) {
      return handleOpenBrace(editor, c, text);
    } else if (TextUtil.isCloseBrace(c)) {
      // Closing braces are handled even when bracket pairing is switched off, so stepping over an
      // existing brace still works.
      return handleCloseBrace(editor, c, text);
    } else if (settings.AUTOINSERT_PAIR_BRACKET && c == '|' && (editor.getCaretModel().getOffset() > 0)) {
      final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
      final int caret = editor.getCaretModel().getOffset();
      // The scan starts at the token covering the caret offset; if that token is a pipe, the caret
      // sits just before an existing pipe.
      final HighlighterIterator iterator = highlighter.createIterator(caret);
      IElementType tokenType = iterator.getTokenType();
      final boolean isOnClosingPipe = tokenType == tPIPE;
      // Walks left over closing braces, whitespace and comments to find the significant token
      // before the caret, and stops at the document start.
      while (tokenType != null &&
             iterator.getStart() > 0 &&
             (tokenType == tRBRACE || TokenBNF.tWHITESPACES_OR_COMMENTS.contains(tokenType))) {
        iterator.retreat();
        tokenType = iterator.getTokenType();
      }
      // Typing '|' right after a block start inserts "||" with the caret between them, ready for
      // block parameters.
      if (!isOnClosingPipe && TokenBNF.tCODE_BLOCK_BEG_TOKENS.contains(tokenType)) { // right after a block start
        EditorModificationUtil.insertStringAtCaret(editor, "||");
        editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
        return Result.STOP;
      } else if (isOnClosingPipe && !TokenBNF.tCODE_BLOCK_BEG_TOKENS.contains(tokenType)) {
        editor.getCaretModel().moveCaretRelatively(1, 0, false, false, true);
        return Result.STOP;
      }
    }

    return Result.CONTINUE;
  }


  @NotNull
  @Override
  public TypedHandlerDelegate.Result charTyped(final char c,

                                                  @NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file) {
    if (file.getLanguage() != RubyFileType.RUBY.getLanguage() || editor.getCaretModel().getCaretCount() > 1) return Result.CONTINUE;

    final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    // charTyped runs after insertion, so offset - 1 is the character just typed.
    final HighlighterIterator iterator = highlighter.createIterator(editor.getCaretModel().getOffset() - 1);
    final IElementType tokenType = iterator.atEnd() ? null : iterator.getTokenType();

    // Example: typing '#' inside "ab" gives "ab#{}" with the caret between the braces.
    // canHaveInterpolation excludes literals that do not interpolate.
    if (RubyEditorOptions.getInstance().isStartInterpolationOnHash() && c == '#' && canHaveInterpolation(iterator, tokenType)) {
      EditorModificationUtil.insertStringAtCaret(editor, "{}");
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
      return Result.STOP;
    }

    final CodeInsightSettings settings = CodeInsightSettings.getInstance();
    final String text = editor.getDocument().getText();
    // Matches a string or words beginning token exactly three characters long whose last character
    // is the one just typed, such as a percent literal opener.
    if (settings.AUTOINSERT_PAIR_BRACKET &&
        (TokenBNF.tSTRINGS_BEGINNINGS.contains(tokenType) || TokenBNF.tWORDS_BEGINNINGS.contains(tokenType)) &&
        iterator.getEnd() == (iterator.getStart() + 3) && text.charAt(iterator.getEnd() - 1) == c) {
      final char reversed;
      // '<' is closed with '>'; any other delimiter is closed with itself, so typing '|' there
      // produces "||" with the caret between.
      if (c == '<') {
        reversed = '>';
      } else {
        reversed = c;
      }
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(new char[]{reversed}));
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
      return Result.STOP;
    }

    // Off unless the registry key is set; the default here is false.
    if (c == ' ' && Registry.is("ruby.complete.do.block.by.space", false)) {
      // Steps back from the space just typed to the preceding token; if it is the keyword do, the
      // block is closed with end.
      if (iterator.getStart() > 0) {
        iterator.retreat();
        final IElementType previousTokenType = iterator.getTokenType();
        if (previousTokenType == kDO) {
          RubyDoBlockInsertHandler.closeBlockWithEnd(project, editor);
          return Result.STOP;
        }
      }
    }

    // Whitespace never triggers re-indentation, so typing spaces does not move the line.
    if (!Character.isWhitespace(c)) {
      indentLineIfNecessary(project, editor);
    }

    return Result.CONTINUE;
  }

  /**
   * Runs only with the experiment flag on and only when the typed character is the first
   * non-whitespace on its line. It re-indents the line holding that character.
   */
  private static void indentLineIfNecessary(@NotNull final Project project, @NotNull final Editor editor) {
    if (Experiments.getInstance().isFeatureEnabled("auto.indent.chain.call.on.first.char") && isAfterFirstNonSpaceCharOnTheLine(editor)) {
      CodeStyleManager.getInstance(project).adjustLineIndent(editor.getDocument(), editor.getCaretModel().getOffset() - 1);
    }
  }

  /**
   * Variant for callers that have no Project at hand; it does nothing when the editor has none.
   */
  private static void indentLineIfNecessary(@NotNull final Editor editor) {
    Project project = editor.getProject();
    if (project != null) {
      indentLineIfNecessary(project, editor);
    }
  }

  /**
   * Example: in "  .foo" with the caret after '.', the characters before '.' are all spaces up to
   * the document start, so the result is true; in "x." it is false. A newline ends the scan with
   * true.
   */
  private static boolean isAfterFirstNonSpaceCharOnTheLine(@NotNull final Editor editor) {
    final int offset = editor.getCaretModel().getOffset();
    final CharSequence buffer = editor.getDocument().getCharsSequence();
    if (offset >= 1 && !Character.isWhitespace(buffer.charAt(offset - 1))) {
      int i = offset - 1;
      while (i > 0) {
        i--;
        char ch = buffer.charAt(i);
        if (ch == '\n') {
          return true;
        }
        else if (!Character.isWhitespace(ch)) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Only interpolating string content qualifies: SIMPLE_STRING content is rejected, and so is
   * content directly after a words, symbols-list or single-quoted opener. The retreat/advance pair
   * restores the iterator, which the caller reads again afterwards.
   */
  private static boolean canHaveInterpolation(final HighlighterIterator iterator, final IElementType tokenType) {
    if (!TokenBNF.tSTRING_LIKE_CONTENTS.contains(tokenType) || tokenType == RubyCoreElementTypes.SIMPLE_STRING) {
      return false;
    }

    iterator.retreat();
    final IElementType previous = iterator.getTokenType();
    iterator.advance();

    return previous != tWORDS_BEG && previous != Ruby19TokenTypes.tSYMBOLS_BEG
           && previous != tSINGLE_QUOTED_STRING_BEG;
  }

  /**
   * Decides whether a typed ')', '}' or ']' is inserted literally, steps over an existing brace,
   * or is left to the default handler.
   */
  private static Result handleCloseBrace(Editor editor, char c, String text) {
    final int caret = editor.getCaretModel().getOffset();

    // A caret at the end of the text has no existing brace to step over.
    if (caret >= text.length()) {
      return Result.CONTINUE;
    }

    TokenSet openBraceTokens = null;
    IElementType closeBraceToken = null;

    if (c == ')') {
      openBraceTokens = TokenBNF.tLPARENS;
      closeBraceToken = tRPAREN;
    }

    if (c == '}') {
      openBraceTokens = TokenBNF.tLBRACES;
      closeBraceToken = tRBRACE;
    }

    if (c == ']') {
      openBraceTokens = TokenBNF.tLBRACKS;
      closeBraceToken = tRBRACK;
    }

    // Holds only because the caller routes just ')', '}' and ']' here.
    assert (openBraceTokens != null);

    final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    final IElementType tokenType = highlighter.createIterator(caret).getTokenType();
    // Inside the contents of a string, regexp, words or symbols literal (but not on its closing
    // token), the brace is plain text and is inserted without any pairing logic.
    if (tokenType != tSTRING_DEND &&
        tokenType != tSTRING_END &&
        tokenType != tREGEXP_END &&
        tokenType != tWORDS_END &&
        tokenType != Ruby19TokenTypes.tSYMBOLS_END &&
        (TokenBNF.tSTRING_TOKENS.contains(tokenType) || TokenBNF.tREGEXP_TOKENS.contains(tokenType) ||
         TokenBNF.tWORDS_TOKENS.contains(tokenType) || TokenBNF.tSYMBOLS_TOKENS.contains(tokenType))) {
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(c));
    } else if (c == text.charAt(caret) && getBraceBalance(editor, openBraceTokens, closeBraceToken) <= 0) {
      editor.getCaretModel().moveCaretRelatively(1, 0, false, false, true);
    } else {
      return Result.CONTINUE;
    }
    return Result.STOP;
  }

  private static Result handleOpenBrace(Editor editor, char c, String text) {
    final char closeBrace = TextUtil.getCloseDelim(c);

    // An empty document has no tokens to inspect, so the pair is inserted at once.
    if (text.length() == 0) {
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(new char[]{c, closeBrace}));
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
      indentLineIfNecessary(editor);
      return Result.STOP;
    }
    // The opening brace is inserted first so the highlighter re-lexes and the tokens around it can
    // be read. STOP is returned on every path so the platform does not insert it a second time.
    EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(new char[]{c}));
    indentLineIfNecessary(editor);
    final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    final int caret = editor.getCaretModel().getOffset();
    // prevToken is the token containing the brace just inserted, for example a %w( beginning;
    // advancing gives the token that follows it.
    final HighlighterIterator iterator = highlighter.createIterator(caret - 1);
    final IElementType prevToken = iterator.atEnd() ? null : iterator.getTokenType();
    iterator.advance();
    final IElementType nextToken = iterator.atEnd() ? null : iterator.getTokenType();
    if (tINTEGER == prevToken || RubyCoreElementTypes.INTERPOLATED_STRING == prevToken) {
      // no closing brace after an integer or an interpolated string
      return Result.STOP;
    }

    // The closer is added when the brace opens an interpolation or a literal, or when the
    // following token is missing, belongs to another language, or is listed in
    // INSERT_QUOTE_OR_BRACE_BEFORE. For example, typing '(' directly before an identifier inserts
    // only '('.
    if (tSTRING_DBEG == prevToken || TokenBNF.tSTRINGS_BEGINNINGS.contains(prevToken) ||
        TokenBNF.tWORDS_BEGINNINGS.contains(prevToken) || TokenBNF.tREGEXP_BEGINNINGS.contains(prevToken) ||
        TokenBNF.tSYMBOLS_BEGINNINGS.contains(prevToken) ||
        nextToken == null || nextToken.getLanguage() != RubyLanguage.INSTANCE ||
        INSERT_QUOTE_OR_BRACE_BEFORE.contains(nextToken)
      ) {
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(new char[]{closeBrace}));
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
    }
    return Result.STOP;
  }

  /**
   * Wraps the selection into #{} when '#' is typed over it:
   * inside string content the selection becomes #{...},
   * outside of strings it becomes "#{...}".
   *
   * @param editor editor with a selection
   * @return true, if the selection was wrapped into #{}, false otherwise
   */
  private static boolean handleSubstitutionInString(RubyEditorWrapper editor, PsiFile file) {
    final PsiElement selectionStart = file.findElementAt(editor.selectionStart());
    // Selection end is exclusive, so the last selected character is at end - 1.
    final PsiElement selectionEnd = file.findElementAt(editor.selectionEnd() - 1);

    if (selectionStart != null && selectionEnd != null) {
      final PsiElement startParent = selectionStart.getParent();

      if (startParent instanceof RExpression) {
        boolean startInString = isStringContent(selectionStart);
        boolean endInString = isStringContent(selectionEnd);

        // Both ends must lie in string content of the same parent; a selection crossing string
        // boundaries falls through to false and default handling.
        if (selectionStart.getParent() == selectionEnd.getParent() && startInString && endInString) {
          editor.insertText("#{" + editor.getSelection() + "}");
          return true;
        } else if (!startInString && !endInString) {
          editor.insertText("\"#{" + editor.getSelection() + "}\"");
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Closing tokens of strings, regexps and words count as string content too.
   */
  private static boolean isStringContent(PsiElement element) {
    IElementType type = element.getNode().getElementType();

    return TokenBNF.tSTRING_LIKE_CONTENTS.contains(type) ||
           type == RubyTokenTypes.tSTRING_END ||
           type == RubyTokenTypes.tREGEXP_END ||
           type == RubyTokenTypes.tWORDS_END;
  }

  public static Result handleQuoteTyped(final Editor editor, final char c, String text) {
    // Counts occurrences of the typed quote on the caret's line; skip records that one of them
    // sits exactly at the caret.
    int numberadet = 0;
    boolean skip = false;

    final int line = editor.getCaretModel().getLogicalPosition().line;
    final Document doc = editor.getDocument();
    final int caret = editor.getCaretModel().getOffset();

    if (0 <= line && line < doc.getLineCount()) {
      final int endOffset = doc.getLineEndOffset(line);
      final int beginOffset = doc.getLineStartOffset(line);

      // Offsets come from the document, so text must be the full current document text.
      for (int i = beginOffset; i < endOffset; i++) {
        if (c == text.charAt(i)) {
          if (i == caret) {
            skip = true;
          }
          numberadet++;
        }
      }
    }

    // An odd count means the line has an unmatched quote that this one closes, so it is typed
    // alone. Example: puts "abc with the caret at the end.
    if (numberadet % 2 == 1) {
      return Result.CONTINUE;
    }

    // With an even count and a matching quote at the caret, as in "abc|", the caret steps over the
    // existing quote.
    if (skip) {
      editor.getCaretModel().moveCaretRelatively(1, 0, false, false, true);
    } else if (caret < doc.getTextLength() && Character.isLetterOrDigit(text.charAt(caret))) {
      return Result.CONTINUE;
    } else if (caret > 0 && text.charAt(caret - 1) == '$') {
      return Result.CONTINUE;
    } else if (c == '\'' && caret > 0 && Character.isLetterOrDigit(text.charAt(caret - 1))) {
      return Result.CONTINUE;
    } else {
      // Inserts both quotes and places the caret between them.
      EditorModificationUtil.insertStringAtCaret(editor, String.valueOf(new char[]{c, c}));
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
      indentLineIfNecessary(editor);
    }
    return Result.STOP;
  }

  /**
   * Scans every token of the document on each call, so the cost grows with document size. A
   * positive result means more openers than closers.
   */
  private static int getBraceBalance(@NotNull Editor editor, TokenSet openBraceType, IElementType closeBraceType) {
    final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    final HighlighterIterator iterator = highlighter.createIterator(0);

    int result = 0;
    while (!iterator.atEnd()) {
      final IElementType t = iterator.getTokenType();
      if (openBraceType.contains(t)) result++;
      if (closeBraceType == t) result--;
      iterator.advance();
    }
    return result;
  }

  @NotNull
  @Override
  public Result checkAutoPopup(final char charTyped, @NotNull Project project, @NotNull final Editor editor, @NotNull PsiFile file) {
    //do not trigger completion after an integer literal, for example '1.zero?'
    if (charTyped == '.' && editor.getCaretModel().getOffset() > 0) {
      final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
      final HighlighterIterator iterator = highlighter.createIterator(editor.getCaretModel().getOffset() - 1);
      // STOP suppresses the completion popup for this character.
      if (iterator.getTokenType() == tINTEGER) {
        return Result.STOP;
      }
    }

    return super.checkAutoPopup(charTyped, project, editor, file);
  }

  @NotNull
  @Override
  public Result beforeSelectionRemoved(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // Typing '#' over a selection may wrap it in interpolation; if wrapping does not apply, the
    // platform replaces the selection as usual.
    if (charTyped == '#' && editor.getSelectionModel().hasSelection()) {
      boolean res = handleSubstitutionInString(new RubyEditorWrapper(editor), file);
      if (res) return Result.STOP;
    }

    return super.beforeSelectionRemoved(charTyped, project, editor, file);
  }
}
