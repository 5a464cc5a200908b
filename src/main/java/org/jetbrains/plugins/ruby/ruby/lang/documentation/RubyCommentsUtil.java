/*
 * Finds the Ruby comments that document a PSI element and turns them into help text. getPsiHelp
 * first tries a help stub, then YARD tag descriptions for identifiers, and then raw comments.
 * Those comments come from getPsiComments, which picks an anchor element. getPsiCommentsByAnchor
 * then walks backwards from that anchor with prepareAnchor and getPrevComment.
 * collectCommentDescriptorsFromContainer separately groups every comment run inside a container
 * into descriptors, and getLineCommentsRange widens one line comment to its whole block. Every
 * method is static, and the only shared state is the immutable EOL_REGEXP used to tell a single
 * line break from a gap.
 */
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDParser;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDUtil;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypeTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDSubMethodDirective;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.VisibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyCommentsUtil {
  private RubyCommentsUtil() {
  }

  /**
   * Chooses the anchor to search above before collecting comments. Declared constants, globals,
   * argument fakes and symbols use their declaration. Identifiers use getAnchorForIdentifier,
   * falling back to the identifier itself.
   */
  @NotNull
  public static List<PsiComment> getPsiComments(@NotNull final PsiElement element) {
    PsiElement anchor = element;
    if (RubyPsiUtil.isDeclaration(element) &&
        (element instanceof RConstant || element instanceof RGlobalVariable || element instanceof ArgumentFakePsiElement || element instanceof RSymbol)
      ) {
      anchor = RubyPsiUtil.getDeclaration(element);
      assert anchor != null;
    }
    else if (element instanceof RIdentifier) {
      anchor = ObjectUtils.chooseNotNull(getAnchorForIdentifier((RIdentifier)element), element);
    }
    final List<PsiComment> comments = getPsiCommentsByAnchor(anchor);
    if (!comments.isEmpty()) {
      return comments;
    }
    else {
      // When nothing sits directly above the anchor, retry from a preceding identifier whose text
      // is a visibility keyword, such as `private` before a def. That way comments written above
      // the keyword still count.
      final RPsiElement prev = PsiTreeUtil.getPrevSiblingOfType(anchor, RPsiElement.class);
      if (prev instanceof RIdentifier &&
          VisibilityUtil.getVisibility(prev.getText()) != null) {
        anchor = prev;
      }
      return getPsiCommentsByAnchor(anchor);
    }
  }

  /**
   * Scans two levels, the container's own children and then its body, unwrapped through nested
   * RBodyStatement first children. Consecutive comments collect in `current` until something ends
   * the run.
   */
  @NotNull
  public static List<CommentDescriptor> collectCommentDescriptorsFromContainer(@Nullable final RContainerBase container) {
    if (container == null) return Collections.emptyList();

    PsiElement containerBody = container.getBody();
    while (containerBody instanceof RBodyStatement) {
      containerBody = containerBody.getFirstChild();
    }

    final List<CommentDescriptor> accumulator = new ArrayList<>();

    List<PsiComment> current = new ArrayList<>();
    for (PsiElement targetContainer : Arrays.asList((PsiElement)container, containerBody)) {
      for (PsiElement child = targetContainer.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof PsiComment) {
          current.add((PsiComment)child);
        }
        else if (!current.isEmpty()) {
          // A blank line, i.e. whitespace that is not one line break such as "\n\n", or an `end`
          // leaf closes the run without an anchor. Whitespace holding a single "\n" keeps the run
          // open.
          if (child instanceof PsiWhiteSpace && !checkSingleEol(child) ||
              child instanceof LeafPsiElement && child.getText().equals("end")) {
            accumulator.add(CommentDescriptor.withoutAnchor(current));
            current = new ArrayList<>();
          }
          else if (!child.getTextRange().isEmpty() && !(child instanceof PsiWhiteSpace)) {
            PsiElement anchor = child;
            while (anchor instanceof RCompoundStatement || anchor instanceof RBodyStatement) {
              anchor = anchor.getFirstChild();
            }
            accumulator.add(new CommentDescriptor(current, anchor));
            current = new ArrayList<>();
          }
        }
      }
      if (!current.isEmpty()) {
        accumulator.add(CommentDescriptor.withoutAnchor(current));
      }
    }

    // With no runs found, the shared immutable empty list is returned rather than the new
    // ArrayList.
    return accumulator.isEmpty() ? Collections.emptyList() : accumulator;
  }

  /**
   * Method parameters yield null, so getPsiComments keeps the identifier itself as the anchor.
   * Block parameters and variable declarations are sent to the owner lookup, and anything else
   * also yields null.
   */
  @Nullable
  private static PsiElement getAnchorForIdentifier(@NotNull final RIdentifier element) {
    final boolean isMethodParameter = UsageAnalyzer.isMethodParameter(element);
    final boolean isBlockParameter = UsageAnalyzer.isBlockParameter(element) ||
                                     UsageAnalyzer.isBlockCallLocalDeclaration(element);
    final boolean isVariableDeclaration = UsageAnalyzer.isDeclaration(element);

    if (isMethodParameter) return null;
    if (!isBlockParameter && !isVariableDeclaration) return null;

    return getParentCommentOwnerForIdentifier(element, isMethodParameter, isBlockParameter, isVariableDeclaration);
  }

  /**
   * Null help stays null; otherwise the text is passed through unsharpText.
   */
  @Nullable
  public static String getPsiHelpWithoutLeadingSharps(@NotNull final PsiElement element) {
    final String helpWithSharps = getPsiHelp(element);
    return helpWithSharps == null ? null : RubyDocumentationMarkupUtil.unsharpText(helpWithSharps);
  }

  /**
   * Order of sources: an invalid element gives null; a green stub implementing RHelpStub answers
   * directly, even when its help is null; an identifier's matching YARD tag description comes
   * next. Only then are the raw joined comments used, with their leading sharps intact.
   */
  @Nullable
  public static String getPsiHelp(@NotNull final PsiElement element) {
    if (!element.isValid()) return null;
    if (element instanceof StubBasedPsiElementBase) {
      final StubElement stub = ((StubBasedPsiElementBase)element).getGreenStub();
      if (stub instanceof RHelpStub) {
        return ((RHelpStub)stub).getHelp();
      }
    }

    if (element instanceof RIdentifier) {
      final String helpFromTags = getPsiHelpForIdentifier((RIdentifier)element);
      if (helpFromTags != null) return helpFromTags;
    }

    // else
    final List<PsiComment> comments = getPsiComments(element);
    return joinComments(comments);
  }

  /**
   * Unlike getPsiHelp there is no stub shortcut. A fake method name from a YARD directive returns
   * that directive's description. Otherwise YARD tags are parsed out and only the remaining
   * comment lines are joined.
   */
  @Nullable
  public static String getPsiHelpWithoutYARD(@NotNull final PsiElement element) {
    if (!element.isValid()) return null;

    if (element instanceof RIdentifier) {
      final String helpFromTags = getPsiHelpForIdentifier((RIdentifier)element);
      if (helpFromTags != null) return helpFromTags;
    }
    else if (element instanceof MethodNameFakePsiElement) {
      final YARDSubMethodDirective tag = YARDUtil.recreateTagByFakeMethodName((MethodNameFakePsiElement)element);
      return tag != null ? tag.getDescription() : null;
    }

    // else
    final List<PsiComment> comments = getPsiComments(element);
    final List<YARDTag> yardTags = YARDParser.parse(comments);
    return joinComments(YARDUtil.getCommentsWithoutYARD(comments, yardTags));
  }

  /**
   * Texts are joined with "\n" between them and no trailing break, so "# a" and "# b" give "# a\n#
   * b". An empty list, or comments whose texts are all empty, yield null.
   */
  @Nullable
  public static String joinComments(@NotNull final List<? extends PsiComment> list) {
    final StringBuilder buffer = new StringBuilder();
    for (PsiComment psiComment : list) {
      if (buffer.length() > 0) {
        buffer.append("\n");
      }
      buffer.append(psiComment.getText());
    }
    return buffer.length() > 0 ? buffer.toString() : null;
  }

  @Nullable
  private static String getPsiHelpForIdentifier(final RIdentifier element) {
    final boolean isMethodParameter = UsageAnalyzer.isMethodParameter(element);
    final boolean isBlockParameter = UsageAnalyzer.isBlockParameter(element) ||
                                     UsageAnalyzer.isBlockCallLocalDeclaration(element);
    final boolean isVariableDeclaration = UsageAnalyzer.isDeclaration(element);

    if (!isMethodParameter && !isBlockParameter && !isVariableDeclaration) {
      return null;
    }
    final PsiElement commentOwner = getParentCommentOwnerForIdentifier(element, isMethodParameter, isBlockParameter, isVariableDeclaration);
    if (commentOwner == null) {
      return null;
    }

    final List<PsiComment> comments = getPsiComments(commentOwner);
    final String name = element.getName();
    if (name == null) return null;
    for (YARDTag yardTag : YARDParser.parse(comments)) {
      if (isMethodParameter && yardTag instanceof YARDParamTag && name.equals(((YARDParamTag)yardTag).getName())) {
        return ((YARDParamTag)yardTag).getDescription();
      }
      else if ((isBlockParameter || isVariableDeclaration) &&
               (yardTag instanceof YARDTypeTag && name.equals(((YARDTypeTag)yardTag).getName()))) {
        return ((YARDTypeTag)yardTag).getDescription();
      }
    }
    return null;
  }

  /**
   * Exactly one branch applies, checked in order, so a method parameter wins even if the other
   * flags are also set. Calling with all three flags false throws, which is why callers check the
   * flags first.
   */
  @Nullable
  private static PsiElement getParentCommentOwnerForIdentifier(@NotNull final RIdentifier element,
                                                               final boolean isMethodParameter,
                                                               final boolean isBlockParameter,
                                                               final boolean isVariableDeclaration) {
    if (isMethodParameter) {
      return PsiTreeUtil.getParentOfType(element, RMethod.class);
    }
    else if (isBlockParameter) {
      // Without a backing document, line numbers can't be computed, so no owner is found.
      final Document document = element.getContainingFile().getViewProvider().getDocument();
      if (document == null) return null;
      final int lineNumber = document.getLineNumber(element.getTextOffset());
      PsiElement firstElementInTheLine = element;
      // Walks back through visible leaves while they stay on the identifier's line. For
      // `items.each do |x|`, the walk from `x` passes `|`, `do`, `each` and `.` and stops at
      // `items`. Comments above that line then belong to the block parameter.
      for (PsiElement current = element; current != null; current = PsiTreeUtil.prevVisibleLeaf(current)) {
        if (document.getLineNumber(current.getTextOffset()) == lineNumber) {
          firstElementInTheLine = current;
        }
        else {
          break;
        }
      }
      return firstElementInTheLine;
    }
    else if (isVariableDeclaration) {
      // A variable declaration takes the comments written above its enclosing assignment.
      return PsiTreeUtil.getParentOfType(element, RAssignmentExpression.class);
    }
    else {
      throw new IllegalArgumentException("one of the three bools must be true!");
    }
  }

  // Climbs up through compound/body statements while the anchor is their first child
  @NotNull
  private static PsiElement prepareAnchor(@NotNull PsiElement anchor) {
    while (true) {
      final PsiElement parent;
      // A node is lifted only while it is the first child of a compound or body statement, so a
      // statement that follows others keeps itself as the anchor.
      if (anchor.getPrevSibling() == null &&
          ((parent = anchor.getParent()) instanceof RCompoundStatement || parent instanceof RBodyStatement)) {
        anchor = parent;
      }
      else {
        break;
      }
    }
    return anchor;
  }

  @NotNull
  private static List<PsiComment> getPsiCommentsByAnchor(@NotNull PsiElement anchor) {
    anchor = prepareAnchor(anchor);
    // A block comment found right above the anchor is returned alone, and line comments are not
    // collected in that case.
    PsiComment comment = getPrevComment(anchor, RubyTokenTypes.tBLOCK_COMMENT);
    if (comment != null) {
      return Collections.singletonList(comment);
    }

    final LinkedList<PsiComment> comments = new LinkedList<>();
    // Each comment found becomes the next anchor, so the walk climbs a contiguous stack of line
    // comments. addFirst keeps them in source order.
    while ((anchor = getPrevComment(anchor, RubyTokenTypes.TLINE_COMMENT)) != null) {
      comments.addFirst((PsiComment)anchor);
    }

    return comments;
  }

  /**
   * Returns the line comment that follows an array element, skipping only whitespace and commas.
   * In `[1, # one`, the element `1` gets `# one`. Any other sibling, or running out of siblings,
   * gives null.
   */
  @Nullable
  public static PsiComment getArrayElementComment(@NotNull final PsiElement arrayElement) {
    PsiElement nextElement;
    for (nextElement = arrayElement.getNextSibling(); !isRubyLineComment(nextElement); nextElement = nextElement.getNextSibling()) {
      if (nextElement == null) return null;
      final ASTNode node = nextElement.getNode();
      if (node == null) return null;
      if (nextElement instanceof PsiWhiteSpace || RubyTokenTypes.tCOMMA == node.getElementType()) {
        continue;
      }
      return null;
    }
    return (PsiComment)nextElement;
  }

  /**
   * Walks back leaf by leaf and returns the first leaf of the requested type. Single-line-break
   * whitespace and leaves whose language is Language.ANY are passed over. Any other leaf,
   * including a blank line or same-line spaces, ends the search with null.
   */
  @Nullable
  public static PsiComment getPrevComment(@NotNull PsiElement anchorElement, @NotNull IElementType commentType) {
    for (PsiElement previous = PsiTreeUtil.prevLeaf(anchorElement); previous != null; previous = PsiTreeUtil.prevLeaf(previous)) {
      if (PsiUtilCore.getElementType(previous) == commentType) {
        // comment of the requested type found
        return (PsiComment)previous;
      }
      else if (!checkSingleEol(previous) && !(previous != null && previous.getLanguage() == Language.ANY)) {
        // no comment found
        return null;
      }
    }
    return null;
  }

  private static boolean isRubyLineComment(@Nullable final PsiElement comment) {
    if (comment == null) {
      return false;
    }
    final ASTNode node = comment.getNode();
    return node != null && node.getElementType() == RubyTokenTypes.TLINE_COMMENT;
  }

  /**
   * Grows the range backwards over sibling line comments separated by exactly one line break,
   * moving start to the earliest one.
   */
  @NotNull
  public static TextRange getLineCommentsRange(final PsiElement lineComment) {
    final TextRange lineCommentRange = lineComment.getTextRange();
    int start = lineCommentRange.getStartOffset();
    int end = lineCommentRange.getEndOffset();
    PsiElement comment = lineComment;
    while (true) {
      comment = comment.getPrevSibling();
      if (!checkSingleEol(comment)) break;
      comment = comment.getPrevSibling();
      if (PsiUtilCore.getElementType(comment) != RubyTokenTypes.TLINE_COMMENT) break;
      start = comment.getTextRange().getStartOffset();
    }
    comment = lineComment;
    // Forward, each single break and the line comment after it extend the end. For "# a\n# b\nx",
    // starting at "# a", the result is 0 to 8, covering the final break. When the run is followed
    // by some other sibling, end grows by one character past the comment.
    while (true) {
      comment = comment.getNextSibling();
      if (comment != null) end++;
      if (checkSingleEol(comment)) {
        end = comment.getTextRange().getEndOffset();
        comment = comment.getNextSibling();
        if (PsiUtilCore.getElementType(comment) == RubyTokenTypes.TLINE_COMMENT) {
          end = comment.getTextRange().getEndOffset();
          continue;
        }
      }
      return new TextRange(start, end);
    }
  }

  /**
   * Matches exactly one "\n" with optional spaces, tabs or form feeds around it. Text with a
   * second newline or a carriage return does not match.
   */
  private final static Pattern EOL_REGEXP = Pattern.compile("[ \\t\\f]*\\n[ \\t\\f]*");

  /**
   * Null and non-whitespace elements return false through the instanceof test, so callers may pass
   * a missing sibling.
   */
  private static boolean checkSingleEol(final PsiElement comment) {
    return comment instanceof PsiWhiteSpace
           && EOL_REGEXP.matcher(comment.getText()).matches();
  }
}
