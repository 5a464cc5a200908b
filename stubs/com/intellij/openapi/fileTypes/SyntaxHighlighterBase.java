// Stand-in for the host platform's com.intellij.openapi.fileTypes.SyntaxHighlighterBase.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Map;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = TextAttributesKey.EMPTY_ARRAY;

  public static TextAttributesKey[] pack(TextAttributesKey key) {
    return key == null ? EMPTY : new TextAttributesKey[]{key};
  }

  public static TextAttributesKey[] pack(TextAttributesKey key1, TextAttributesKey key2) {
    if (key1 == null) return pack(key2);
    if (key2 == null) return pack(key1);
    return new TextAttributesKey[]{key1, key2};
  }

  public static TextAttributesKey[] pack(TextAttributesKey[] base, TextAttributesKey key) {
    if (key == null) return base;
    TextAttributesKey[] result = java.util.Arrays.copyOf(base, base.length + 1);
    result[base.length] = key;
    return result;
  }

  /** Maps each type of the set that is not mapped yet, leaving the others as they are. */
  protected static void safeMap(Map<IElementType, TextAttributesKey> map, TokenSet keys, TextAttributesKey value) {
    // Keeps an earlier mapping, while the platform's safeMap puts the new value and logs an error
    // when it replaces a different one.
    for (IElementType type : keys.getTypes()) map.putIfAbsent(type, value);
  }

  protected static void fillMap(Map<IElementType, TextAttributesKey> map, TokenSet keys, TextAttributesKey value) {
    for (IElementType type : keys.getTypes()) map.put(type, value);
  }
}
