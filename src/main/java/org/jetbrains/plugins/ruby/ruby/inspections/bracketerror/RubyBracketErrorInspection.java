/*
 * Flags unclosed Ruby constructs while editing and offers a fix that inserts the missing closing
 * token. The visitor reads each parser error whose description names an expected closing token,
 * and reports the error's parent. The fix first formats a copy of the file to learn the expected
 * indentation. It then picks the construct to close and decides whether the token stays on the
 * construct's first line or follows the last correctly indented child. Finally it inserts the
 * token with any needed line breaks, reparses, tidies blank lines and spacing, and re-indents the
 * affected lines while moving the caret there.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.bracketerror;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.util.DocumentUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

public class RubyBracketErrorInspection extends RubyInspection {
  @NotNull
  private static final Map<String, IElementType> STRING_TO_CLOSING_TOKEN_MATCHINGS = new HashMap<String, IElementType>();

  static {
    for (IElementType myType : TokenBNF.tCLOSING_TOKENS.getTypes()) {
      STRING_TO_CLOSING_TOKEN_MATCHINGS.put(myType.toString(), myType);
    }
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyBracketErrorVisitor(holder);
  }

  private static final class RubyBracketErrorVisitor extends RubyInspectionVisitor {
    RubyBracketErrorVisitor(@NotNull ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitErrorElement(@NotNull PsiErrorElement errorElement) {
      // Batch runs report nothing; the fix also needs an open editor and does nothing without one.
      if (!myHolder.isOnTheFly()) {
        return;
      }
      PsiElement parent = errorElement.getParent();
      // Null unless the error text has the form "Expected: <name>" and the name is a known closing
      // token.
      IElementType type = findExpectedClosingToken(errorElement);

      if (type != null) {
        // A missing `end` is reported only when TemplateIntegrationUtils.mustCloseRubyBlock agrees
        // for this error.
        if (type == RubyTokenTypes.kEND && !TemplateIntegrationUtils.mustCloseRubyBlock(errorElement)) {
          return;
        }

        // The problem is anchored on the error's parent, so the fix later receives that construct,
        // not the error element, as its descriptor element.
        registerProblem(
          parent,
          RBundle.message("inspection.bracket.balance.message", type),
          ProblemHighlightType.INFORMATION,
          new RubyBracketErrorFix(type)
        );
      }
    }
  }

  private static final class RubyBracketErrorFix extends RubyFix {
    @NotNull
    private final IElementType myType;


    RubyBracketErrorFix(@NotNull IElementType type) {
      myType = type;
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.bracket.balance.fix", myType);
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      PsiElement element = descriptor.getPsiElement();

      PsiFile file = element.getContainingFile();

      Editor editor = PsiUtilBase.findEditor(element);
      if (editor == null) {
        return;
      }
      Document document = editor.getDocument();
      CodeStyleManager codeStyleManager = CodeStyleManager.getInstance(project);
      PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
      // A formatted copy of the file serves as the reference for correct indentation
      PsiFile tmpFile = PsiFileFactory.getInstance(project).createFileFromText(file.getText(), file);
      CommonCodeStyleSettings.IndentOptions indentOptions = CodeStyle.getIndentOptions(file);
      CommonCodeStyleSettings.IndentOptions tmpIndentOptions = CodeStyle.getIndentOptions(tmpFile);
      // The copy must use the same indent sizes as the real file, otherwise every indent compared
      // against it would differ.
      if (!indentOptions.equals(tmpIndentOptions)) {
        tmpIndentOptions.copyFrom(indentOptions);
      }
      // Only the problem element's range is re-indented. Because only leading whitespace changes,
      // line N of tmpDoc still matches line N of the editor document, which getCorrectIndent
      // relies on.
      codeStyleManager.adjustLineIndent(tmpFile, element.getTextRange());
      Document tmpDoc = EditorFactory.getInstance().createDocument(tmpFile.getText());
      // A nested closing token of the same type that sits at the wrong indent probably belongs to
      // the outer unclosed construct. In that case, the construct that token closes is the one
      // fixed.
      PsiElement incorrectBracket = getIncorrectlyIndentedBracket(codeStyleManager, document, element, myType, tmpDoc);
      PsiElement elementToFix = incorrectBracket != null ? incorrectBracket.getParent() : element;
      // The end line is captured before any edit and later serves as the lower bound of the
      // re-indented range.
      int endLine = document.getLineNumber(elementToFix.getTextRange().getEndOffset());

      // For a single-line construct (never `end`), the token is appended on that same line, and
      // re-indenting starts from the construct's line.
      if (isOneLineElement(document, elementToFix)) {
        int beginLine = fixOneLineElement(documentManager, document, elementToFix);
        fixIndentation(documentManager, codeStyleManager, editor, file, document, beginLine, Math.max(beginLine + 1, endLine));
        return;
      }

      // Only a code block with content after its opening bracket or block arguments is closed on
      // its first line; every other case puts the token on its own line.
      boolean setToOneLine = hasElementsOnFirstLine(document, elementToFix);

      PsiElement lastElement =
        setToOneLine ? findLastChildAtOneLine(document, elementToFix, elementToFix)
                     : findLastCorrectIndentedChild(document, elementToFix, elementToFix, tmpDoc);

      PsiElement bracket = RubyElementFactory.createClosingBracket(elementToFix, myType);
      assert bracket != null;

      // No child qualified as an anchor, so the token becomes the construct's first child.
      if (lastElement == null) {
        bracket = elementToFix.addBefore(bracket, elementToFix.getFirstChild());
      } else {
        // An anchor lying entirely on the construct's first line keeps the token on that line too,
        // so no line breaks are added below.
        if (isOneLineElement(document, lastElement) && getLine(document, elementToFix) == getLine(document, lastElement)) {
          setToOneLine = true;
        }
        // addAfter returns the inserted copy; later offset checks must use it rather than the
        // template.
        bracket = lastElement.getParent().addAfter(bracket, lastElement);
      }
      if (!setToOneLine && !atLineBeginning(document, bracket)) {
        bracket.getParent().addBefore(RubyElementFactory.createNewLine(bracket), bracket);
      }
      // No break is added after the token when a comma follows it, keeping "}, arg" together, or
      // when the rest of the line is blank.
      if (!setToOneLine
          && (PsiTreeUtil.nextVisibleLeaf(bracket) == null || PsiTreeUtil.nextVisibleLeaf(bracket).getNode().getElementType() != RubyTokenTypes.tCOMMA)
          && !atLineEnding(document, bracket)) {
        bracket.getParent().addAfter(RubyElementFactory.createNewLine(bracket), bracket);
      }

      // The reparse invalidates the old tree; the returned line is where the token ended up and
      // starts the re-indented range.
      int line = refreshDocumentAndFixNewLines(documentManager, document, file, elementToFix, bracket, setToOneLine);
      file = documentManager.getPsiFile(document);

      fixIndentation(documentManager, codeStyleManager, editor, file, document, line, Math.max(line + 1, endLine));
    }

    private int refreshDocumentAndFixNewLines(@NotNull PsiDocumentManager documentManager,
                                              @NotNull Document document,
                                              @NotNull PsiFile file,
                                              @NotNull PsiElement elementToFix,
                                              @NotNull PsiElement bracket,
                                              boolean setToOneLine) {
      // The offsets are taken before reparsing because these elements become invalid afterwards.
      int start = elementToFix.getTextRange().getStartOffset();
      int end = bracket.getTextRange().getEndOffset();
      documentManager.reparseFiles(Collections.singleton(file.getVirtualFile()), true);
      file = documentManager.getPsiFile(document);
      PsiElement first = file.findElementAt(start);
      // The end offset is clamped so that a token at the very end of the file still maps to its
      // last character.
      PsiElement last = file.findElementAt(Math.min(file.getTextLength() - 1, end - 1));
      assert first != null && last != null;

      // When the construct starts with the matching opening token, the inserted token is taken to
      // be the last child of that token's parent.
      if (RubyElementFactory.CLOSING_TO_OPENING_PAIRS.get(myType) == first.getNode().getElementType()) {
        bracket = first.getParent().getLastChild();
      } else {
        PsiElement common = PsiTreeUtil.findCommonParent(first, last);
        if (common != null) {
          bracket = PsiTreeUtil.getDeepestLast(common);
          // If the deepest last leaf of the common parent is not the expected token, fall back to
          // the leaf at the token's end offset.
          if (bracket.getNode() == null || bracket.getNode().getElementType() != myType) {
            bracket = last;
          }
        }
      }

      int line = getLine(document, bracket);
      if (bracket.getNode() != null && bracket.getNode().getElementType() == myType) {
        // By operator precedence this means: in one-line mode, any preceding line break, and
        // otherwise only a blank line, pulls the token up. Example: "foo\n\n}" loses one "\n"
        // sibling, and the token moves up one line, hence line--.
        if (setToOneLine && textBeforeElementEndsWith(bracket, "\n") || textBeforeElementEndsWith(bracket, "\n\n")) {
          PsiElement newLine = getPrevNewLine(bracket);
          if (newLine == null) {
            return line;
          }
          line--;
          PsiElement emptyElement = PsiParserFacade.SERVICE.getInstance(newLine.getProject()).createWhiteSpaceFromText("");
          newLine.replace(emptyElement);
        }

        // Commits the PSI edits to the document so addWhiteSpaceBefore reads the updated line
        // text.
        documentManager.doPostponedOperationsAndUnblockDocument(document);
        if (setToOneLine) {
          addWhiteSpaceBefore(documentManager, document, bracket);
        }
        return line;
      }
      return line;
    }


    /**
     * Copies the spaces that follow the first opening character on the element's line and places
     * them before the element, so "{  a" ends as "a  }". If no opening character is present, or a
     * non-space follows it directly, nothing is inserted.
     */
    private void addWhiteSpaceBefore(@NotNull PsiDocumentManager documentManager, @NotNull Document document, @NotNull PsiElement element) {
      documentManager.doPostponedOperationsAndUnblockDocument(document);
      String lineText = document.getText(new TextRange(
        document.getLineStartOffset(getLine(document, element)),
        document.getLineEndOffset(getLine(document, element))
      ));
      // Mirror the spacing that follows the opening bracket on this line
      boolean afterOpeningBracket = false;
      int start = 0;
      int end = lineText.length();
      for (int i = 0; i < lineText.length(); i++) {
        char ch = lineText.charAt(i);
        // The break is checked before the opening-character test, so only the first opening
        // character counts. For "{{ a", start and end are both 1 and no whitespace is inserted.
        if (afterOpeningBracket && ch != ' ') {
          end = i;
          break;
        }
        if (ch == RubyElementFactory.CLOSING_TO_OPENING_PAIRS.get(myType).toString().charAt(0)) {
          afterOpeningBracket = true;
          start = i + 1;
        }
      }
      if (afterOpeningBracket && start < end) {
        PsiElement whitespace = PsiParserFacade.SERVICE.getInstance(
          element.getProject()).createWhiteSpaceFromText(lineText.substring(start, end)
        );
        element.getParent().addBefore(whitespace, element);
      }
    }

    /**
     * Appends the token after the element's last child, removes the nearest earlier newline
     * sibling so the token joins the code line, restores a trailing newline if the element had
     * one, mirrors the opening spacing, and returns the element's line.
     */
    private int fixOneLineElement(@NotNull PsiDocumentManager documentManager, @NotNull Document document, @NotNull PsiElement elementToFix) {
      boolean needNewLine = elementToFix.getText().endsWith("\n");
      PsiElement bracket = RubyElementFactory.createClosingBracket(elementToFix, myType);
      assert bracket != null;
      bracket = elementToFix.addAfter(bracket, elementToFix.getLastChild() != null ? elementToFix.getLastChild() : elementToFix);
      // The token is now the last child, so the search starts just before it.
      PsiElement newLine = getPrevNewLine(elementToFix.getLastChild());
      if (newLine != null) {
        PsiElement emptyElement = PsiParserFacade.SERVICE.getInstance(newLine.getProject()).createWhiteSpaceFromText("");
        newLine.replace(emptyElement);
      }
      if (needNewLine) {
        elementToFix.addAfter(RubyElementFactory.createNewLine(elementToFix), elementToFix.getLastChild());
      }
      addWhiteSpaceBefore(documentManager, document, bracket);
      return getLine(document, elementToFix);
    }

    private boolean isOneLineElement(@NotNull Document document, @NotNull PsiElement element) {
      // `end` is never placed on the same line as its construct.
      return atOneLine(document, element) && myType != RubyTokenTypes.kEND;
    }

    /**
     * True only for a code block whose first line has content after the opening. With block
     * arguments, the check starts one character past the arguments. Without them, "foo {" gives
     * false and "{ bar" gives true.
     */
    private boolean hasElementsOnFirstLine(@NotNull Document document, @NotNull PsiElement element) {
      if (myType == RubyTokenTypes.kEND) {
        return false;
      }
      if (element instanceof RCodeBlock) {
        RBlockArgumentList args = ((RCodeBlock) element).getBlockArguments();
        if (args != null) {
          // The offset is relative to the element's own text, as getLineEnding expects.
          int offset = args.getStartOffsetInParent() + args.getTextLength() + 1;
          return !getLineEnding(document, element, offset).isEmpty();
        }
        return !getLineEnding(document, element, 0).endsWith(RubyElementFactory.CLOSING_TO_OPENING_PAIRS.get(myType).toString());
      }
      return false;
    }
  }


  /**
   * Walks children in order and returns the last one after which the token can go. It stops at an
   * error element or at a line-leading child whose indent differs from the formatted copy. It
   * returns the element itself when every child passes, which the recursive caller reads as "this
   * child is fine, keep going".
   */
  @Nullable
  private static PsiElement findLastCorrectIndentedChild(@NotNull Document document,
                                                         @NotNull PsiElement element,
                                                         @NotNull PsiElement startElement,
                                                         @NotNull Document tmpDoc) {
    PsiElement last = null;
    for (ASTNode childNode : element.getNode().getChildren(null)) {
      PsiElement child = childNode.getPsi();
      if (child instanceof PsiErrorElement) {
        return last;
      }
      if (isToSkip(child)) {
        continue;
      }
      // Children ending on the construct's first line, blank children and commas are accepted
      // without an indent check.
      if (atOneLine(document, element, child) || child.getText().trim().isEmpty() || childNode.getElementType() == RubyTokenTypes.tCOMMA) {
        last = child;
        continue;
      }

      if (document.getText(new TextRange(document.getLineStartOffset(getLine(document, child)),
                                         child.getTextRange().getStartOffset())).trim().isEmpty()) {
        if (getCorrectIndent(document, child, tmpDoc) != getIndent(document, child)) {
          return last;
        }
      }
      // Only children that extend past the start line of a multi-line element are searched; null
      // means even their first child failed, so the previous sibling is the anchor.
      if (!atOneLine(document, startElement, child) && !atOneLine(document, element)) {
        PsiElement candidate = findLastCorrectIndentedChild(document, child, startElement, tmpDoc);
        if (candidate != child) {
          if (candidate == null) {
            return last;
          } else {
            return candidate;
          }
        }
      }
      last = child;
    }
    return element;
  }

  /**
   * Returns the last non-whitespace child before the first line ends, recursing into a child that
   * runs past startElement's first line. It stops at an end-of-line token or a comment, and
   * returns the element itself if all of it fits on that line.
   */
  @Nullable
  private static PsiElement findLastChildAtOneLine(@NotNull Document document, @NotNull PsiElement element, @NotNull PsiElement startElement) {
    PsiElement last = null;
    for (ASTNode childNode : element.getNode().getChildren(null)) {
      PsiElement child = childNode.getPsi();
      if (childNode.getElementType() == RubyTokenTypes.tEOL || child instanceof PsiComment)  {
        return last;
      }
      if (!atOneLine(document, startElement, child)) {
        PsiElement candidate = findLastChildAtOneLine(document, child, startElement);
        if (candidate == null) {
          return last;
        } else {
          return candidate;
        }
      }
      if (!(child instanceof PsiWhiteSpace)) {
        last = child;
      }
    }
    return element;
  }

  private static boolean isToSkip(@NotNull PsiElement element) {
    IElementType type = element.getNode() != null ? element.getNode().getElementType() : null;
    // Whitespace and end-of-line tokens are skipped by findLastCorrectIndentedChild without
    // becoming anchors.
    return type == RubyTokenTypes.tEOL || element instanceof PsiWhiteSpace;
  }

  private static void fixIndentation(@NotNull PsiDocumentManager documentManager,
                                     @NotNull CodeStyleManager codeStyleManager,
                                     @NotNull Editor editor,
                                     @NotNull PsiFile file,
                                     @NotNull Document document,
                                     int firstLine,
                                     int lastLine
  ) {
    // One extra line is included so the line after the token is re-indented too, clamped to the
    // document's last line; firstLine is clamped to stay within the range.
    lastLine = Math.min(lastLine + 1, document.getLineCount() - 1);
    firstLine = Math.min(firstLine, lastLine);
    int startOffset = document.getLineStartOffset(firstLine);
    int endOffset = document.getLineEndOffset(lastLine);

    // The PSI must be rebuilt from the edited document before the formatter can run on it.
    documentManager.reparseFiles(Collections.singleton(file.getVirtualFile()), true);
    file = documentManager.getPsiFile(document);

    codeStyleManager.adjustLineIndent(file, new TextRange(startOffset, endOffset));

    // The caret goes to the end of the first adjusted line, the token's line on the multi-line
    // path.
    editor.getCaretModel().moveToOffset(document.getLineEndOffset(firstLine));
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
  }

  // Parses the token name out of an "Expected: <token>" parser error description
  @Nullable
  private static IElementType findExpectedClosingToken(@NotNull PsiErrorElement error) {
    String description = error.getErrorDescription();
    String[] descriptionTokens = description.split(" ");
    // The description is split on single spaces, so only the word right after "Expected:" is
    // looked up.
    if (descriptionTokens.length >= 2 && "Expected:".equals(descriptionTokens[0])) {
      return STRING_TO_CLOSING_TOKEN_MATCHINGS.get(descriptionTokens[1]);
    }
    return null;
  }

  /**
   * Tokens that are not closing tokens always count as correct. A closing token passes if it
   * shares its parent's line or matches the formatted indent. It also passes when the parent
   * itself is misindented, since its own position cannot then be judged.
   */
  private static boolean isIndentOfClosingTokenCorrect(@NotNull Document document, @NotNull PsiElement closingElement, @NotNull Document tmpDoc) {
    if (!TokenBNF.tCLOSING_TOKENS.contains(closingElement.getNode().getElementType())) {
      return true;
    }
    PsiElement parent = closingElement.getParent();
    int indent = getIndent(document, closingElement);
    int parentIndent = getIndent(document, parent);
    int line = getLine(document, closingElement);
    int parentLine = getLine(document, parent);
    int expectedIndent = getCorrectIndent(document, closingElement, tmpDoc);
    int expectedParentIndent = getCorrectIndent(document, parent, tmpDoc);
    return line == parentLine || indent == expectedIndent || parentIndent != expectedParentIndent;
  }

  /**
   * Original indent plus the length change of the line in the formatted copy. The original's
   * trailing whitespace is added back, since the sum treats the formatted line as having none.
   * Example: "  }   " (length 6, delta 3) formatted to "}" (length 1) gives 2 + 1 - 6 + 3 = 0.
   */
  private static int getCorrectIndent(@NotNull Document document, @NotNull PsiElement element, @NotNull Document tmpDoc) {
    int line = getLine(document, element);
    String docLine = document.getText(new TextRange(
      document.getLineStartOffset(line),
      document.getLineEndOffset(line)
    ));
    String tmpDocLine = tmpDoc.getText(new TextRange(
      tmpDoc.getLineStartOffset(line),
      tmpDoc.getLineEndOffset(line)
    ));
    // Count trailing whitespace of the original line
    int delta = 0;
    while (delta < docLine.length() && docLine.charAt(docLine.length() - 1 - delta) <= ' ') {
      delta++;
    }
    return getIndent(document, element) + tmpDocLine.length() - docLine.length() + delta;
  }

  /**
   * Returns -1 for an element without a text range.
   */
  private static int getLine(@NotNull Document document, @NotNull PsiElement element) {
    TextRange textRange = element.getTextRange();
    if (textRange == null) return -1;
    int offset = element.getTextRange().getStartOffset();
    return document.getLineNumber(offset);
  }

  /**
   * Counts characters from the line start, so a tab counts as one column.
   */
  private static int getIndent(@NotNull Document document, @NotNull PsiElement element) {
    int offset = element.getTextRange().getStartOffset();
    return offset - DocumentUtil.getLineStartOffset(offset, document);
  }

  private static boolean atOneLine(@NotNull Document document, @NotNull PsiElement element) {
    TextRange range = element.getTextRange();
    if (range == null) {
      return false;
    }
    int startOffset = range.getStartOffset();
    int endOffset = range.getEndOffset();
    // A trailing newline is excluded so that an element ending with its line break still counts as
    // one line.
    if (element.getText().endsWith("\n")) {
      endOffset -= 1;
    }
    return document.getLineNumber(startOffset) == document.getLineNumber(endOffset);
  }

  private static boolean atOneLine(@NotNull Document document, @NotNull PsiElement element1, @NotNull PsiElement element2) {
    // Compares element1's start line with element2's end line, which tells whether element2 ends
    // on the line where element1 begins.
    return getLine(document, element1) == document.getLineNumber(element2.getTextRange().getEndOffset());
  }

  /**
   * True when only whitespace precedes the element on its start line.
   */
  private static boolean atLineBeginning(@NotNull Document document, @NotNull PsiElement element) {
    return document.getText(new TextRange(
      document.getLineStartOffset(getLine(document, element)),
      element.getTextRange().getStartOffset()
    )).trim().isEmpty();
  }

  /**
   * True when only whitespace follows the element up to the end of its start line, so a multi-line
   * element is measured from its end offset.
   */
  private static boolean atLineEnding(@NotNull Document document, @NotNull PsiElement element) {
    return document.getText(new TextRange(
      element.getTextRange().getEndOffset(),
      document.getLineEndOffset(getLine(document, element))
    )).trim().isEmpty();
  }

  private static boolean textBeforeElementEndsWith(@NotNull PsiElement element, @NotNull String text) {
    // Only spaces are stripped, so "\n  \n" matches "\n\n" but a tab between the breaks does not.
    return element.getParent().getText().substring(0, element.getStartOffsetInParent())
                                                      .replace(" ", "")
                                                      .endsWith(text);
  }

  @NotNull
  private static String getLineEnding(@NotNull Document document, @NotNull PsiElement element, int startOffset) {
    // Takes the element's text from startOffset to the end of its first line, trimmed. The first
    // line must end inside the element, or substring throws.
    return element.getText().substring(startOffset,
                                document.getLineEndOffset(
                                  getLine(document, element)) - element.getTextRange().getStartOffset()
    ).trim();
  }

  @Nullable
  private static PsiElement getPrevNewLine(@NotNull PsiElement element) {
    PsiElement newLine = element.getPrevSibling();
    if (newLine == null) {
      return null;
    }
    // Scans earlier siblings for one whose text, once spaces are removed, is exactly a single
    // "\n"; it returns null if there is none.
    while (!"\n".equals(newLine.getText().replace(" ", ""))) {
      newLine = newLine.getPrevSibling();
      if (newLine == null) {
        return null;
      }
    }
    return newLine;
  }


  @Nullable
  private static PsiElement getIncorrectlyIndentedBracket(
    @NotNull CodeStyleManager codeStyleManager,
    @NotNull Document document,
    @NotNull PsiElement element,
    @NotNull IElementType myType,
    @NotNull Document tmpDoc
  ) {
    // Depth-first over child elements. A child ending in a closing token is entered only when that
    // token is of the requested type and misindented, and the innermost such token wins. Children
    // ending in other tokens are searched deeper.
    for (PsiElement child : element.getChildren()) {
      PsiElement bracket = child.getLastChild();
      if (bracket != null && bracket.getNode() != null && TokenBNF.tCLOSING_TOKENS.contains(bracket.getNode().getElementType())) {
        if (bracket.getNode().getElementType() == myType && !isIndentOfClosingTokenCorrect(document, bracket, tmpDoc)) {
          PsiElement rec = getIncorrectlyIndentedBracket(codeStyleManager, document, child, myType, tmpDoc);
          return rec != null ? rec : bracket;
        }
      } else {
        PsiElement rec = getIncorrectlyIndentedBracket(codeStyleManager, document, child, myType, tmpDoc);
        if (rec != null) {
          return rec;
        }
      }
    }
    return null;
  }
}
