/*
 * Supplies the element-type tables that the platform's AbstractCodeBlockSupportHandler base class
 * asks for when relating the keywords and nested blocks of one Ruby code block, such as if, elsif,
 * else and end. One map from each block element type to its direct children holds the data. A
 * static initializer derives the top-level, keyword and block sets from that map once, when the
 * class loads. The getters only hand out these precomputed sets, so the handler keeps no per-call
 * state.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.highlighting;

import com.intellij.codeInsight.highlighting.AbstractCodeBlockSupportHandler;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;

import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kBEGIN;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kCASE;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kCLASS;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kDEF;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kDO;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kELSE;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kELSIF;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kEND;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kENSURE;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kFOR;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kIF;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kMODULE;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kUNLESS;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kUNTIL;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kWHEN;
import static org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.kWHILE;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.CLASS;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.METHOD;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.MODULE;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.OBJECT_CLASS;
import static org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes.SINGLETON_METHOD;

class RubyCodeBlockSupportHandler extends AbstractCodeBlockSupportHandler {
  /**
   * Maps each parent type to the element types that may appear directly inside it, and the entries
   * chain. A begin or do block reaches its rescue, ensure and else parts only through
   * BODY_STATEMENT, and an if reaches kELSIF only through ELSIF_BLOCK. Adding a type here, as a
   * key or as a child, changes all three derived sets below.
   */
  private static final Map<IElementType, TokenSet> DIRECT_TOKENS =
    ContainerUtil.<IElementType, TokenSet>newHashMap(
      Pair.create(RubyElementTypes.IF_STATEMENT, TokenSet.create(kIF, kEND, RubyElementTypes.ELSE_BLOCK, RubyElementTypes.ELSIF_BLOCK)),
      Pair.create(RubyElementTypes.UNLESS_STATEMENT, TokenSet.create(RubyElementTypes.ELSE_BLOCK, RubyElementTypes.ELSIF_BLOCK, kUNLESS, kEND)),
      Pair.create(RubyElementTypes.CASE_STATEMENT, TokenSet.create(RubyElementTypes.WHEN_CASE, RubyElementTypes.ELSE_BLOCK, kCASE, kEND)),

      Pair.create(METHOD, TokenSet.create(kDEF, kEND)),
      Pair.create(SINGLETON_METHOD, TokenSet.create(kDEF, kEND)),
      Pair.create(CLASS, TokenSet.create(kCLASS, kEND)),
      Pair.create(OBJECT_CLASS, TokenSet.create(kCLASS, kEND)),
      Pair.create(MODULE, TokenSet.create(kMODULE, kEND)),

      Pair.create(RubyElementTypes.BEGIN_END_BLOCK_STATEMENT, TokenSet.create(kBEGIN, kEND, RubyElementTypes.BODY_STATEMENT)),

      Pair.create(RubyElementTypes.WHILE_STATEMENT, TokenSet.create(kWHILE, kEND)),
      Pair.create(RubyElementTypes.UNTIL_STATEMENT, TokenSet.create(kUNTIL, kEND)),
      Pair.create(RubyElementTypes.FOR_STATEMENT, TokenSet.create(kFOR, kEND)),

      Pair.create(RubyStubElementTypes.DO_CODE_BLOCK, TokenSet.create(kDO, kEND, RubyElementTypes.BODY_STATEMENT)),

      Pair.create(RubyElementTypes.ELSE_BLOCK, TokenSet.create(kELSE)),
      Pair.create(RubyElementTypes.ELSIF_BLOCK, TokenSet.create(kELSIF)),
      Pair.create(RubyElementTypes.WHEN_CASE, TokenSet.create(kWHEN)),

      Pair.create(RubyElementTypes.BODY_STATEMENT, TokenSet.create(RubyElementTypes.ELSE_BLOCK, RubyElementTypes.ENSURE_BLOCK, RubyElementTypes.RESCUE_BLOCK)),
      Pair.create(RubyElementTypes.ENSURE_BLOCK, TokenSet.create(kENSURE)),
      Pair.create(RubyElementTypes.RESCUE_BLOCK, TokenSet.create(RubyTokenTypes.kRESCUE))
    );

  private static final TokenSet TOP_LEVEL_ELEMENTS;
  private static final TokenSet KEYWORD_ELEMENTS;
  private static final TokenSet BLOCK_ELEMENTS;


  static {
    // all collects every key and children collects every type listed under some key; a type may
    // land in both, as ELSE_BLOCK does.
    final Set<IElementType> all = new HashSet<>();
    final Set<IElementType> children = new HashSet<>();
    DIRECT_TOKENS.forEach((key, value) -> {
      all.add(key);
      ContainerUtil.addAll(children, value.getTypes());
    });

    // Top level means a key that is never listed as anyone's child. IF_STATEMENT qualifies, but
    // ELSE_BLOCK does not, since IF_STATEMENT, UNLESS_STATEMENT, CASE_STATEMENT and BODY_STATEMENT
    // all list it.
    TOP_LEVEL_ELEMENTS = TokenSet.create(ArrayUtil.toObjectArray(ContainerUtil.subtract(all, children), IElementType.class));
    // Keywords are children that never act as keys, which here leaves only the raw tokens such as
    // kIF, kEND and kRESCUE; ELSE_BLOCK is also a key and so is excluded.
    KEYWORD_ELEMENTS = TokenSet.create(ArrayUtil.toObjectArray(ContainerUtil.subtract(children, all), IElementType.class));

    // Every key counts as a block except BODY_STATEMENT, so BODY_STATEMENT stays in the child
    // tables of begin and do blocks while being left out of the block set.
    BLOCK_ELEMENTS = TokenSet.create(
      ArrayUtil.toObjectArray(ContainerUtil.subtract(all, Collections.singleton(RubyElementTypes.BODY_STATEMENT)), IElementType.class)
    );
  }

  @NotNull
  @Override
  protected TokenSet getTopLevelElementTypes() {
    return TOP_LEVEL_ELEMENTS;
  }

  @NotNull
  @Override
  protected TokenSet getKeywordElementTypes() {
    return KEYWORD_ELEMENTS;
  }

  @NotNull
  @Override
  protected TokenSet getBlockElementTypes() {
    return BLOCK_ELEMENTS;
  }

  @NotNull
  @Override
  protected TokenSet getDirectChildrenElementTypes(@Nullable final IElementType parentElementType) {
    // A null parent type yields the empty set without a map lookup.
    if (parentElementType == null) {
      return TokenSet.EMPTY;
    }

    final TokenSet tokenSet = DIRECT_TOKENS.get(parentElementType);
    // Types absent from the map, such as kEND or an unrelated statement, have no direct children,
    // and the empty set keeps the @NotNull contract instead of returning null.
    return tokenSet == null ? TokenSet.EMPTY : tokenSet;
  }
}
