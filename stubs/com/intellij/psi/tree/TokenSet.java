// Stand-in for the host platform's com.intellij.psi.tree.TokenSet.
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;

import java.util.BitSet;

/**
 * An immutable set of element types, kept as a bit set over their indices.
 */
public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new BitSet());
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private final BitSet myBits;
  private volatile IElementType[] myTypes;

  private TokenSet(BitSet bits) {
    myBits = bits;
  }

  public static TokenSet create(IElementType... types) {
    BitSet bits = new BitSet();
    for (IElementType type : types) {
      if (type != null && type.getIndex() >= 0) bits.set(type.getIndex());
    }
    return new TokenSet(bits);
  }

  public static TokenSet orSet(TokenSet... sets) {
    BitSet bits = new BitSet();
    for (TokenSet set : sets) bits.or(set.myBits);
    return new TokenSet(bits);
  }

  public static TokenSet andNot(TokenSet a, TokenSet b) {
    BitSet bits = (BitSet)a.myBits.clone();
    bits.andNot(b.myBits);
    return new TokenSet(bits);
  }

  public boolean contains(IElementType type) {
    return type != null && type.getIndex() >= 0 && myBits.get(type.getIndex());
  }

  public IElementType[] getTypes() {
    IElementType[] types = myTypes;
    if (types == null) {
      types = new IElementType[myBits.cardinality()];
      int i = 0;
      for (int index = myBits.nextSetBit(0); index >= 0; index = myBits.nextSetBit(index + 1)) {
        types[i++] = IElementType.find((short)index);
      }
      myTypes = types;
    }
    return types.clone();
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(getTypes());
  }
}
