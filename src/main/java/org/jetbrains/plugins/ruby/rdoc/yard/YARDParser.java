/*
 * Turns YARD documentation text into a list of YARDTag objects, either from a plain string or from
 * PSI comments. When parsing PSI comments, each tag also gets fake PSI elements whose ranges point
 * into the comments' parent. Both entry points pass a lexer to one dispatch loop, which picks a
 * sub-parser from the current token kind. Every sub-parser reads from that shared lexer and leaves
 * it on the first token it did not use, so the order of calls decides what each one sees.
 * Directives gather an indented sub-block of text and nested tags by comparing line indents. Type
 * expressions are parsed recursively into unions, generics and hash types.
 */
package org.jetbrains.plugins.ruby.rdoc.yard;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.YARDFakePsiFactory;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDAttrTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDAttributeDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDMethodDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDOptionTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDOverloadDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDReturnTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDTypeTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDYieldparamTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * All state lives in the lexer passed between the static methods, so the parser itself holds
 * nothing between calls.
 */
public class YARDParser {

  /**
   * With a plain string there is no parent element: getCurrentPosition yields -1 and the helpers
   * return null elements, so the tags carry no source ranges.
   */
  public static List<YARDTag> parse(@NotNull String helpWithoutLeadingSharps) {
    final YARDLexer lexer = new YARDLexer(true);
    lexer.start(helpWithoutLeadingSharps);
    return parse(lexer);
  }

  /**
   * YARDPsiLexer is the only lexer kind for which the helpers below create fake PSI elements with
   * offsets inside the comments' parent.
   */
  public static List<YARDTag> parse(List<? extends PsiComment> comments) {
    final YARDPsiLexer lexer = new YARDPsiLexer(comments);
    return parse(lexer);
  }

  /**
   * The loop ends only when no non-whitespace token is left. An unknown token is skipped by a
   * single advance so the loop always moves forward. Sub-parsers that return null are dropped from
   * the result.
   */
  private static List<YARDTag> parse(YARDLexer lexer) {
    final ArrayList<YARDTag> result = new ArrayList<YARDTag>();
    while (lexer.getNonWhitespaceTokenType() != null) {
      final IElementType tokenType = lexer.getNonWhitespaceTokenType();
      YARDTag parsedTag;
      // These four tags share one parser because each is a name and an optional bracketed type, in
      // either order.
      if (tokenType == RDocTokenTypes.PARAM || tokenType == RDocTokenTypes.ATTR || tokenType == RDocTokenTypes.TYPE_TAG || tokenType == RDocTokenTypes.YIELD_PARAM) {
        parsedTag = parseParamOrAttrOrYieldparamOrType(lexer, tokenType);
      } else if (tokenType == RDocTokenTypes.RETURN) {
        parsedTag = parseReturn(lexer);
      } else if (tokenType == RDocTokenTypes.OPTION) {
        parsedTag = parseOption(lexer);
      } else if (tokenType == RDocTokenTypes.ATTRIBUTE_DIRECTIVE) {
        parsedTag = parseAttributeDirective(lexer);
      } else if (tokenType == RDocTokenTypes.METHOD_DIRECTIVE) {
        // @!method and @overload share a parser; the token type picks the tag class and whether
        // lines at the same indent attach to the body.
        parsedTag = parseSubMethodDirective(lexer, tokenType);
      } else if (tokenType == RDocTokenTypes.OVERLOAD) {
        parsedTag = parseSubMethodDirective(lexer, tokenType);
      } else {
        parsedTag = null;
        lexer.advanceToNonWhitespaceToken();
      }
      if (parsedTag != null) {
        result.add(parsedTag);
      }
    }
    return result;
  }

  @Nullable
  private static YARDTag parseOption(@NotNull YARDLexer lexer) {
    lexer.advanceToNonWhitespaceToken();
    String name = null;
    boolean required = false;
    SerializableType type = null;
    String value = null;
    // the option name and the bracketed type may come in either order
    for (int i = 0; i < 2; i++) {
      if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.PARAM_NAME) {
        name = lexer.getTokenText();
        lexer.advanceToNonWhitespaceToken();
        continue;
      }
      if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.LBRACKET) {
        lexer.advanceToNonWhitespaceToken();
        // Only the first token inside the bracket is checked for the required/optional marker;
        // without one, the bracket content is read directly as a type.
        required = lexer.getTokenText().equals("required");
        boolean optional = lexer.getTokenText().equals("optional");
        if (required || optional) {
          lexer.advanceToNonWhitespaceToken();
          if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.COMMA) {
            return null;
          }
          lexer.advanceToNonWhitespaceToken();
        }

        type = parseType(lexer);

        if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.RBRACKET) {
          return null;
        }
        lexer.advanceToNonWhitespaceToken();
      }
    }
    if (type == null || name == null) return null;
    int startOffset;
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.SYMBOL) {
      // The +1 skips the symbol's leading colon, so the range starts at the key name, matching
      // substring(1).
      startOffset = getCurrentPosition(lexer) + 1;
      value = lexer.getTokenText().substring(1);
    } else if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.CID) {
      startOffset = getCurrentPosition(lexer);
      value = lexer.getTokenText();
    }
    else return null;
    // The element's end offset is read from the lexer after this advance, so its range covers the
    // key token.
    lexer.advance();
    RangeInDocumentFakePsiElement element = createFakePsiElement(lexer, startOffset);
    String description = parseDescription(lexer).trim();
    return new YARDOptionTag(element, name, type, description, value, required);
  }

  @Nullable
  private static YARDTag parseParamOrAttrOrYieldparamOrType(YARDLexer lexer, IElementType tokenType) {
    int startPosition = getCurrentPosition(lexer);
    final DocumentationMember.AccessType accessType = YARDAttrTag.getAccessTypeFromTagName(lexer.getTokenText());
    lexer.getNonWhitespaceTokenType();
    lexer.advanceToNonWhitespaceToken();
    String name = "";
    SerializableType type;
    RangeInDocumentFakePsiElement psiElement;
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.PARAM_NAME) {
      name = lexer.getTokenText().trim();
      psiElement = advanceAndGetElement(lexer, YARDFakePsiFactory.DEFAULT);
      type = parseTypeDeclaration(lexer);
    } else {
      type = parseTypeDeclaration(lexer);
      lexer.getNonWhitespaceTokenType();
      if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.PARAM_NAME) {
        name = lexer.getTokenText().trim();
        psiElement = advanceAndGetElement(lexer, YARDFakePsiFactory.DEFAULT);
      } else {
        psiElement = null;
      }
    }
    // A tag without a name is dropped, except @type, which may be nameless.
    if (StringUtil.isEmpty(name) && tokenType != RDocTokenTypes.TYPE_TAG) return null;
    final String description = parseDescription(lexer).trim();
    if (tokenType == RDocTokenTypes.PARAM) {
      // For @param, a second element spans from the tag's start to the current offset, after the
      // description.
      return new YARDParamTag(psiElement, name, type, description, createFakePsiElement(lexer, startPosition));
    } else if (tokenType == RDocTokenTypes.ATTR) {
      //noinspection ConstantConditions
      assert accessType != null;
      return new YARDAttrTag(psiElement, name, accessType, type, description);
    } else if (tokenType == RDocTokenTypes.YIELD_PARAM) {
      return new YARDYieldparamTag(psiElement, name, type, description);
    } else {
      return new YARDTypeTag(psiElement, name, type, description);
    }
  }

  @NotNull
  private static YARDTag parseReturn(YARDLexer lexer) {
    int position = getCurrentPosition(lexer);
    lexer.getNonWhitespaceTokenType();
    lexer.advanceToNonWhitespaceToken();
    final SerializableType type = parseTypeDeclaration(lexer);
    final String description = parseDescription(lexer).trim();
    return new YARDReturnTag(createFakePsiElement(lexer, position), type, description);
  }

  @Nullable
  private static YARDTag parseSubMethodDirective(@NotNull YARDLexer lexer, @NotNull IElementType parentTokenType) {
    int position = getCurrentPosition(lexer);
    lexer.advanceToNonWhitespaceToken();
    if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.CID) {
      return null;
    }
    final int directiveIndent = lexer.getLastIndent();
    final String methodName = lexer.getTokenText();
    final MethodNameFakePsiElement methodNameElement = advanceAndGetElement(lexer, YARDFakePsiFactory.METHOD_NAME);
    final DocumentationMethod.Arguments arguments = parseMethodArguments(lexer);
    // Skips whatever follows the arguments on the directive line, including the closing
    // parenthesis.
    skipToNextLine(lexer);

    lexer.advanceToNonWhitespaceToken();
    final int nextLineIndent = lexer.getLastIndent();
    final Pair<String, List<YARDTag>> descAndTags;
    // The body is empty when the next line is indented less than the directive. It is also empty
    // at equal indent when that line starts another directive, or when the parent is @overload.
    // Only @!method takes same-indent text lines, and @overload needs deeper indentation.
    if (nextLineIndent <= directiveIndent &&
        (nextLineIndent != directiveIndent || !shouldAttachToDirective(lexer.getNonWhitespaceTokenType()) || RDocTokenTypes.METHOD_DIRECTIVE != parentTokenType)) {
      descAndTags = Pair.create("", Collections.<YARDTag>emptyList());
    } else {
      // Passing nextLineIndent - 1 keeps every line at least as deep as the first body line. For
      // example, with directive indent 2 and next line indent 4, lines indented 4 or more are
      // taken and a line at 3 stops it. checkThisLine applies the indent test from the first line.
      descAndTags = parseSubBlock(lexer, nextLineIndent - 1, true, false);
    }

    if (parentTokenType == RDocTokenTypes.OVERLOAD) {
      return new YARDOverloadDirective(createFakePsiElement(lexer, position), methodNameElement, methodName, arguments, descAndTags.first, descAndTags.second);
    } else if (parentTokenType == RDocTokenTypes.METHOD_DIRECTIVE) {
      return new YARDMethodDirective(createFakePsiElement(lexer, position), methodNameElement, methodName, arguments, descAndTags.first, descAndTags.second);
    } else {
      // parse only calls this with OVERLOAD or METHOD_DIRECTIVE, so this branch is not reached
      // from the code shown.
      throw new NotImplementedException("parsing sub method directive is not implemented for " + parentTokenType);
    }
  }

  /**
   * A new @!attribute or @!method token ends any sub-block, so a directive never swallows the next
   * directive.
   */
  private static boolean shouldAttachToDirective(IElementType type) {
    return !(type == RDocTokenTypes.ATTRIBUTE_DIRECTIVE || type == RDocTokenTypes.METHOD_DIRECTIVE);
  }

  /**
   * Arguments are read only when "(" comes right after the name. Reading stops at ")", end of line
   * or end of input, and the ")" is left for skipToNextLine. Fewer elements than infos are
   * possible, since null elements are not stored.
   */
  private static DocumentationMethod.Arguments parseMethodArguments(YARDLexer lexer) {
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.LPAREN) {
      lexer.advanceToNonWhitespaceToken();
      List<ArgumentInfo> infos = new ArrayList<ArgumentInfo>(0);
      final List<RangeInDocumentFakePsiElement> elements = new ArrayList<RangeInDocumentFakePsiElement>(0);
      IElementType tokenType;
      while ((tokenType = lexer.getNonWhitespaceTokenType()) != null && tokenType != RDocTokenTypes.EOL && tokenType != RDocTokenTypes.RPAREN) {
        parseOneArgument(lexer, infos, elements);
      }
      return new DocumentationMethod.Arguments(infos, elements);
    } else {
      return DocumentationMethod.Arguments.EMPTY;
    }
  }

  /**
   * A "*", "**" or "&" prefix gives ARRAY, HASH or BLOCK. Any token that is not a name is skipped
   * by one advance and adds nothing, which also keeps the caller's loop moving. A plain name
   * becomes PREDEFINED after "=", and NAMED after ":" followed by a value. It becomes KEYREQ after
   * ":" followed by "," or ")", and SIMPLE otherwise. For example, "(a, b:, c: 2, *r, &blk)" gives
   * SIMPLE, KEYREQ, NAMED, ARRAY and BLOCK.
   */
  private static void parseOneArgument(@NotNull YARDLexer lexer, @NotNull List<ArgumentInfo> infos, @NotNull List<RangeInDocumentFakePsiElement> elements) {
    IElementType tokenType = lexer.getNonWhitespaceTokenType();
    ArgumentInfo.Type type = null;
    if (tokenType == RDocTokenTypes.STAR) {
      type = ArgumentInfo.Type.ARRAY;
    } else if (tokenType == RDocTokenTypes.DOUBLE_STAR) {
      type = ArgumentInfo.Type.HASH;
    } else if (tokenType == RDocTokenTypes.AMP) {
      type = ArgumentInfo.Type.BLOCK;
    }
    if (type != null) {
      lexer.advanceToNonWhitespaceToken();
      tokenType = lexer.getNonWhitespaceTokenType();
    }
    if (tokenType != RDocTokenTypes.PARAM_NAME) {
      lexer.advanceToNonWhitespaceToken();
      return;
    }
    final String argName = lexer.getTokenText();
    final RangeInDocumentFakePsiElement element = advanceAndGetElement(lexer, YARDFakePsiFactory.DEFAULT);
    if (type == null) {
      final IElementType nextType = lexer.getNonWhitespaceTokenType();
      if (nextType == RDocTokenTypes.EQ || nextType == RDocTokenTypes.COLON) {
        lexer.advanceToNonWhitespaceToken();
        final IElementType predefinedValue = lexer.getNonWhitespaceTokenType();
        // The token after "=" or ":" is only looked at, not consumed, so a following comma or ")"
        // is still seen by the caller's loop.
        boolean hasPredefinedValue = predefinedValue != RDocTokenTypes.COMMA && predefinedValue != RDocTokenTypes.RPAREN;
        type = nextType == RDocTokenTypes.EQ ? ArgumentInfo.Type.PREDEFINED : hasPredefinedValue ? ArgumentInfo.Type.NAMED : ArgumentInfo.Type.KEYREQ;
      } else {
        type = ArgumentInfo.Type.SIMPLE;
      }
    }
    infos.add(new ArgumentInfo(argName, type));
    if (element != null) {
      elements.add(element);
    }
  }

  /**
   * Parses "@!attribute [mode] name". When the bracketed mode is missing or gives no access type,
   * the access type falls back to ACCESSOR. Returns null if the name is not a CID. Unlike
   * @!method, lines at the same indent join the body unless they start another directive.
   */
  private static YARDTag parseAttributeDirective(YARDLexer lexer) {
    lexer.advanceToNonWhitespaceToken();
    DocumentationMember.AccessType accessType = null;
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.LBRACKET) {
      lexer.advanceToNonWhitespaceToken();
      if (lexer.getTokenType() == RDocTokenTypes.TYPE) {
        accessType = YARDAttrTag.getAccessTypeFromModeName(lexer.getTokenText());
        lexer.advanceToNonWhitespaceToken();
      }
      if (lexer.getTokenType() == RDocTokenTypes.RBRACKET) {
        lexer.advanceToNonWhitespaceToken();
      }
    }
    if (accessType == null) {
      accessType = DocumentationMember.AccessType.ACCESSOR;
    }
    if (lexer.getTokenType() != RDocTokenTypes.CID) {
      return null;
    }
    int directiveIndent = lexer.getLastIndent();
    String memberName = lexer.getTokenText();
    final RangeInDocumentFakePsiElement idElement = advanceAndGetElement(lexer, YARDFakePsiFactory.DEFAULT);
    skipToNextLine(lexer);

    lexer.advanceToNonWhitespaceToken();
    int nextLineIndent = lexer.getLastIndent();
    final Pair<String, List<YARDTag>> descAndTags;
    if (nextLineIndent <= directiveIndent && (nextLineIndent != directiveIndent || !shouldAttachToDirective(lexer.getNonWhitespaceTokenType()))) {
      descAndTags = Pair.create("", Collections.<YARDTag>emptyList());
    } else {
      descAndTags = parseSubBlock(lexer, nextLineIndent - 1, true, false);
    }
    return new YARDAttributeDirective(idElement, memberName, accessType, descAndTags.first, descAndTags.second);
  }

  private static String parseDescription(YARDLexer lexer) {
    return parseSubBlock(lexer, lexer.getLastIndent(), false, true).first;
  }

  private static Pair<String, List<YARDTag>> parseSubBlock(YARDLexer lexer, final int parentIndent, boolean checkThisLine, boolean stopOnTag) {
    StringBuilder builder = new StringBuilder();
    List<YARDTag> tags;
    if (stopOnTag) {
      tags = Collections.emptyList();
    } else {
      tags = new ArrayList<YARDTag>(0);
    }

    IElementType token = lexer.getNonWhitespaceTokenType();
    // While no line break has been seen, the indent test is skipped, so text on the starting line
    // is never cut off by indentation.
    boolean haveHadAtLeastOneEol = checkThisLine;
    while ((token = lexer.getTokenType()) != null && (!haveHadAtLeastOneEol || lexer.getLastIndent() > parentIndent) && token != RDocTokenTypes.OVERLOAD && shouldAttachToDirective(token)) {
      if (token == RDocTokenTypes.PARAM || token == RDocTokenTypes.RETURN || token == RDocTokenTypes.TYPE_TAG) {
        if (stopOnTag) {
          break;
        }
        final YARDTag subTag;
        if (token == RDocTokenTypes.PARAM) {
          subTag = parseParamOrAttrOrYieldparamOrType(lexer, token);
        } else {
          subTag = parseReturn(lexer);
        }
        if (subTag != null) {
          tags.add(subTag);
          // A nested tag consumes its own description lines, so from then on each line must pass
          // the indent test.
          haveHadAtLeastOneEol = true;
        }
      } else {
        builder.append(lexer.getTokenText());
        lexer.advance();
        if (lexer.afterEol()) {
          haveHadAtLeastOneEol = true;
          lexer.getNonWhitespaceTokenType();
        }
      }
    }
    return Pair.create(builder.toString(), tags);
  }

  @NotNull
  private static SerializableType parseTypeDeclaration(YARDLexer lexer) {
    IElementType type = lexer.getNonWhitespaceTokenType();
    if (type == RDocTokenTypes.LBRACKET || type == RDocTokenTypes.LPAREN || type == RDocTokenTypes.LT) {
      lexer.advanceToNonWhitespaceToken();
      final SerializableType serializableType = parseType(lexer);
      final IElementType tokenType = lexer.getNonWhitespaceTokenType();
      if (tokenType == RDocTokenTypes.RBRACKET || tokenType == RDocTokenTypes.RPAREN || tokenType == RDocTokenTypes.GT) {
        lexer.advanceToNonWhitespaceToken();
      }
      return serializableType;
    }
    return SerializableTypeUtil.EMPTY;
  }

  @NotNull
  private static SerializableType parseType(YARDLexer lexer) {
    final SerializableType singleType = parseSingleType(lexer);
    if (singleType == SerializableTypeUtil.EMPTY) return SerializableTypeUtil.EMPTY;
    final List<SerializableType> result = new ArrayList<SerializableType>();
    result.add(singleType);
    while (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.COMMA) {
      lexer.advanceToNonWhitespaceToken();
      SerializableType type = parseSingleType(lexer);
      if (type != SerializableTypeUtil.EMPTY) {
        result.add(type);
      }
    }
    return SerializableTypeUtil.createUnionType(result);
  }

  @NotNull
  private static SerializableType parseSingleType(YARDLexer lexer) {
    String fqn = parseFQN(lexer);
    if (fqn == null) return SerializableTypeUtil.EMPTY;
    final SerializableType type = SerializableTypeUtil.createQualifiedType(fqn);
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.LT) {
      lexer.advanceToNonWhitespaceToken();
      SerializableType concreteType = parseType(lexer);
      if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.GT) {
        lexer.advanceToNonWhitespaceToken();
      }
      if (concreteType == SerializableTypeUtil.EMPTY) {
        return type;
      } else {
        return SerializableTypeUtil.createGenericType(type, concreteType);
      }
    } else if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.LBRACE) {
      lexer.advanceToNonWhitespaceToken();
      SerializableType keyType = parseType(lexer);
      if (keyType == SerializableTypeUtil.EMPTY) return type;
      if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.RIGHTARROW) return type;
      lexer.advanceToNonWhitespaceToken();
      SerializableType valueType = parseType(lexer);
      if (valueType == SerializableTypeUtil.EMPTY) return type;
      if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.RBRACE) return type;
      lexer.advanceToNonWhitespaceToken();
      return SerializableTypeUtil.createHashType(type, keyType, valueType);
    } else {
      return type;
    }
  }

  @Nullable
  private static String parseFQN(YARDLexer lexer) {
    if (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.TYPE) {
      final StringBuilder builder = new StringBuilder();
      builder.append(lexer.getTokenText());
      lexer.advanceToNonWhitespaceToken();
      while (lexer.getNonWhitespaceTokenType() == RDocTokenTypes.COLON2) {
        builder.append(lexer.getTokenText());
        lexer.advanceToNonWhitespaceToken();
        if (lexer.getNonWhitespaceTokenType() != RDocTokenTypes.TYPE) break;
        builder.append(lexer.getTokenText());
        lexer.advanceToNonWhitespaceToken();
      }
      return builder.toString();
    }
    return null;
  }

  /**
   * Stops on the EOL token without consuming it, and callers advance past it themselves.
   */
  private static void skipToNextLine(YARDLexer lexer) {
    IElementType tokenType;
    while ((tokenType = lexer.getNonWhitespaceTokenType()) != null && tokenType != RDocTokenTypes.EOL) {
      lexer.advanceToNonWhitespaceToken();
    }
  }

  /**
   * The -1 marks a plain-string lexer; otherwise the offset is relative to the comments' parent.
   */
  private static int getCurrentPosition(YARDLexer lexer) {
    return lexer instanceof YARDPsiLexer ? ((YARDPsiLexer)lexer).getOffsetInParent() : -1;
  }

  @Nullable
  private static RangeInDocumentFakePsiElement createFakePsiElement(YARDLexer lexer, int startOffset) {
    return lexer instanceof YARDPsiLexer ? 
           YARDFakePsiFactory.DEFAULT.createFakePsiElement(((YARDPsiLexer)lexer).getCommentsParent(),
                                                           TextRange.create(startOffset
                                                                            == -1 ? ((YARDPsiLexer)lexer).getOffsetInParent() : startOffset,
                                                                            ((YARDPsiLexer)lexer).getOffsetInParent())) : null;
  }

  @Nullable
  private static <T extends RangeInDocumentFakePsiElement> T advanceAndGetElement(YARDLexer lexer, @NotNull YARDFakePsiFactory<T> factory) {
    final T element;
    if (lexer instanceof YARDPsiLexer) {
      element = ((YARDPsiLexer)lexer).advanceAndCreateFakePsi(factory);
    } else {
      element = null;
      lexer.advanceToNonWhitespaceToken();
    }
    return element;
  }
  
}
