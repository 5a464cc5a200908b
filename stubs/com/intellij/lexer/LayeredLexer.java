// Stand-in for the host platform's com.intellij.lexer.LayeredLexer.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

/**
 * A base lexer whose tokens of some types are lexed again by a layer lexer, which then yields the
 * tokens for that range. Layers are left out while ourDisableLayersFlag is set when the lexer is made.
 */
public class LayeredLexer extends DelegateLexer {
  public static final ThreadLocal<Boolean> ourDisableLayersFlag = new ThreadLocal<>();

  private final boolean myLayersDisabled;
  private final Map<IElementType, Lexer> myLayers = new HashMap<>();
  private Lexer myCurrentLayer;

  public LayeredLexer(Lexer baseLexer) {
    super(baseLexer);
    myLayersDisabled = Boolean.TRUE.equals(ourDisableLayersFlag.get());
  }

  /**
   * The stop tokens are ignored, so this layer runs to the end of the base token like any other
   * layer; the platform's LayeredLexer ends a self-stopping layer at a stop token and lets the
   * base lexer go on from there.
   */
  public void registerSelfStoppingLayer(Lexer lexer, IElementType[] startTokens, IElementType[] stopTokens) {
    registerLayer(lexer, startTokens);
  }

  public void registerLayer(Lexer lexer, IElementType... startTokens) {
    if (myLayersDisabled) return;
    for (IElementType type : startTokens) {
      myLayers.put(type, lexer);
    }
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    activateLayer();
  }

  private void activateLayer() {
    myCurrentLayer = null;
    IElementType type = myDelegate.getTokenType();
    Lexer layer = type == null ? null : myLayers.get(type);
    if (layer != null) {
      layer.start(myDelegate.getBufferSequence(), myDelegate.getTokenStart(), myDelegate.getTokenEnd(), 0);
      if (layer.getTokenType() != null) myCurrentLayer = layer;
    }
  }

  @Override
  public IElementType getTokenType() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenType() : myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenStart() : myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myCurrentLayer != null ? myCurrentLayer.getTokenEnd() : myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    if (myCurrentLayer != null) {
      myCurrentLayer.advance();
      if (myCurrentLayer.getTokenType() != null) return;
    }
    myDelegate.advance();
    activateLayer();
  }

  @Override
  public LexerPosition getCurrentPosition() {
    return new Position(getTokenStart(), myDelegate.getCurrentPosition(),
                        myCurrentLayer != null ? myCurrentLayer.getCurrentPosition() : null);
  }

  @Override
  public void restore(LexerPosition position) {
    Position pos = (Position)position;
    myDelegate.restore(pos.myBase);
    activateLayer();
    if (pos.myLayer != null && myCurrentLayer != null) myCurrentLayer.restore(pos.myLayer);
  }

  private static final class Position implements LexerPosition {
    private final int myOffset;
    private final LexerPosition myBase;
    private final LexerPosition myLayer;

    Position(int offset, LexerPosition base, LexerPosition layer) {
      myOffset = offset;
      myBase = base;
      myLayer = layer;
    }

    @Override
    public int getOffset() {
      return myOffset;
    }

    @Override
    public int getState() {
      return myBase.getState();
    }
  }
}
