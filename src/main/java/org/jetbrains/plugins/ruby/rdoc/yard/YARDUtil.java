/*
 * Connects Ruby line comments to YARD documentation. Given a comment, it finds the Ruby construct
 * the comment documents, or an earlier comment that carries a method or attribute directive. Given
 * a fake range element inside a doc, it collects the comments that cover it again and re-parses
 * them with YARDParser to rebuild a single tag. It also lexes comment text with RDocLexer into
 * token/range pairs for caret lookups, drops comments already consumed by parsed tags, and renders
 * inferred Ruby types as YARD type strings, falling back to "Object".
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.lexer.RDocLexer;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDAttributeDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDSubMethodDirective;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class YARDUtil {

  /**
   * Returns the statement a line comment documents: the next RPsiElement sibling, or that
   * sibling's first statement when it is a compound or body statement. The result is kept only if
   * it is a method, assignment, block argument list or call; a non-comment element gives null.
   */
  @Nullable
  public static RPsiElement getContainerByYARDComment(PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null) return null;
    if (node.getElementType() != RubyTokenTypes.TLINE_COMMENT) return null;
    RPsiElement psiElement = PsiTreeUtil.getNextSiblingOfType(element, RPsiElement.class);
    // A comment may sit right before a block wrapper, so the first inner statement is what it
    // describes; an empty wrapper stays as it is and is then rejected by the type check below.
    if (psiElement instanceof RCompoundStatement || psiElement instanceof RBodyStatement) {
      List<RPsiElement> statements = psiElement instanceof RCompoundStatement
                                     ? ((RCompoundStatement)psiElement).getStatements()
                                     : ((RBodyStatement)psiElement).getCompoundStatement().getStatements();
      if (!statements.isEmpty()) {
        psiElement = statements.get(0);
      }
    }
    if (!(psiElement instanceof RMethod)
        && !(psiElement instanceof RAssignmentExpression)
        && !(psiElement instanceof RBlockArgumentList)
        && !(psiElement instanceof RCall)) {
      return null;
    }
    return psiElement;
  }

  /**
   * Walks back through previous tree siblings to the nearest earlier line comment containing "@!".
   * Only that comment is parsed, and its first method or attribute directive is returned.
   */
  @Nullable
  public static YARDTag getDocContainerByYARDComment(PsiElement element) {
    ASTNode node = element.getNode();
    if (node == null) return null;
    if (node.getElementType() != RubyTokenTypes.TLINE_COMMENT) return null;
    // walk back over preceding nodes looking for a comment with a YARD directive
    while (!(node instanceof RPsiElement)) {
      ASTNode treePrev = node.getTreePrev();
      if (treePrev == null) return null;
      if (treePrev.getElementType() == RubyTokenTypes.TLINE_COMMENT && treePrev.getText().contains("@!")) {
        PsiComment psiComment = (PsiComment)treePrev.getPsi();
        List<YARDTag> tags = YARDParser.parse(Collections.singletonList(psiComment));
        for (YARDTag tag : tags) {
          if (tag instanceof YARDMethodDirective || tag instanceof YARDAttributeDirective) {
            return tag;
          }
        }
        // A "@!" comment with no method or attribute directive ends the search with null; older
        // comments are not examined.
        return null;
      }
      node = treePrev;
    }
    return null;
  }

  /**
   * Goes from the fake method-name element to its documentation method's fake element, rebuilds
   * the tag from that, and keeps it only if it is a sub-method directive.
   */
  @Nullable
  public static YARDSubMethodDirective recreateTagByFakeMethodName(@NotNull MethodNameFakePsiElement element) {
    DocumentationMethod documentationMethod = element.getDocumentationMethod();
    if (documentationMethod == null || documentationMethod.getPsiElement() == null) {
      return null;
    }

    YARDTag tag = recreateTagByFakeElement(documentationMethod.getPsiElement());
    return ObjectUtils.tryCast(tag, YARDSubMethodDirective.class);
  }

  /**
   * The leaf at the fake element's start must be a comment. That comment and the following
   * siblings whose ranges end at or before the element's end are walked, and only comments are
   * kept, so whitespace between them is skipped. Only a parse giving exactly one tag is returned;
   * zero or several tags give null.
   */
  @Nullable
  public static YARDTag recreateTagByFakeElement(@NotNull RangeInDocumentFakePsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;

    PsiElement currentElement = file.findElementAt(element.getTextRange().getStartOffset());
    if (!(currentElement instanceof PsiComment)) {
      return null;
    }
    int endOffset = element.getTextRange().getEndOffset();
    List<PsiComment> comments = new ArrayList<>();
    while (currentElement != null && currentElement.getTextRange().getEndOffset() <= endOffset) {
      if (currentElement instanceof PsiComment) {
        comments.add((PsiComment)currentElement);
      }
      currentElement = currentElement.getNextSibling();
    }

    List<YARDTag> result = YARDParser.parse(comments);
    if (result.size() != 1) {
      return null;
    }

    return result.iterator().next();
  }

  /**
   * Returns the first token whose end offset is at or after the offset, so a caret exactly at a
   * token's end counts as inside it. Example: for ranges [0,1) and [1,4), offset 4 gives index 1;
   * an offset past all tokens gives the last index, and an empty list gives -1.
   */
  public static int findTokenIndexBeforeCaret(List<? extends Pair<IElementType, TextRange>> lexerInfo, int offset) {
    for (int i = 0; i < lexerInfo.size(); i++) {
      Pair<IElementType, TextRange> pair = lexerInfo.get(i);
      if (pair.getSecond().getEndOffset() >= offset) {
        return i;
      }
    }
    return lexerInfo.size() - 1;
  }

  /**
   * Lexes the whole text once and records each token type with its range, in lexer order, until
   * the lexer reports no token; ranges are offsets within the given text.
   */
  public static List<Pair<IElementType, TextRange>> getLexerInfo(String text) {
    RDocLexer lexer = new RDocLexer(false, false);
    lexer.start(text);
    IElementType type;
    ArrayList<Pair<IElementType, TextRange>> result = new ArrayList<>();
    while ((type = lexer.getTokenType()) != null) {
      result.add(Pair.create(type, new TextRange(lexer.getTokenStart(), lexer.getTokenEnd())));
      lexer.advance();
    }
    return result;
  }

  /**
   * Returns the comments not covered by any tag, in their original order, which the LinkedHashSet
   * keeps. Tags whose PSI element is not a fake range element remove nothing.
   */
  @NotNull
  public static List<PsiComment> getCommentsWithoutYARD(@NotNull List<PsiComment> comments, @NotNull List<YARDTag> yardTags) {
    LinkedHashSet<PsiComment> set = new LinkedHashSet<>(comments);

    for (YARDTag tag : yardTags) {
      PsiElement tagPsiElement = tag.getPsiElement();
      if (tagPsiElement instanceof RangeInDocumentFakePsiElement) {
        PsiElement parent = tagPsiElement.getParent();
        if (parent instanceof PsiComment) {
          // When the tag lies within a single comment, that whole comment is dropped.
          set.remove(parent);
        }
        else {
          PsiElement first = parent.findElementAt(tagPsiElement.getStartOffsetInParent());
          // The end lookup uses the offset just past the tag, so last is the element found at that
          // position, and it is removed as well.
          PsiElement last = parent.findElementAt(tagPsiElement.getStartOffsetInParent() + tagPsiElement.getTextLength());

          if (first == null) continue;

          // Removes first and each following sibling up to last; last is removed after the loop,
          // so a tag with first == last is handled too.
          while (first != last) {
            set.remove(first);
            first = first.getNextSibling();
          }

          set.remove(last);
        }
      }
    }

    return new ArrayList<>(set);
  }

  @NotNull
  public static String transformParameterTypeToYardPresentableString(@NotNull RArgument parameter) {
    // A default value's expression type is preferred. If there is no default or its type renders
    // as "Object", the identifier's inferred type is used instead, which itself falls back to
    // "Object".
    String defaultValueType = Optional.of(parameter)
                                      .filter(it -> it.getType().hasDefaultValue())
                                      .map(RArgument::getValue)
                                      .filter(it -> it instanceof RExpression)
                                      .map(it -> (RExpression)it)
                                      .map(RExpression::getType)
                                      .map(YARDUtil::transformRTypeToYardPresentableString)
                                      .orElse("Object");
    if (!defaultValueType.equals("Object")) {
      return defaultValueType;
    }
    // fall back to the type inferred for the parameter identifier
    return Optional.ofNullable(parameter.getIdentifier())
                   .map(RIdentifier::getType)
                   .map(YARDUtil::transformRTypeToYardPresentableString)
                   .orElse("Object");
  }

  @NotNull
  public static String transformRTypeToYardPresentableString(@NotNull RType type) {
    if (RTypeUtil.isNullOrEmpty(type)) {
      return "Object";
    }

    // Union and intersection types are flattened into their parts, and the presentable names are
    // joined with ", ", so a union of String and Integer gives "String, Integer".
    String presentableName = RTypeUtil.flatRUnionAndRIntersectionType(type)
                                      .stream()
                                      .map(RType::getPresentableName)
                                      .collect(Collectors.joining(", "));

    // A null or empty type, or parts whose names all come out empty, give "Object".
    if (StringUtil.isEmpty(presentableName)) {
      return "Object";
    }

    return presentableName;
  }
}
