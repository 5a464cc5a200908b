// Stand-in for the host platform's com.intellij.psi.impl.source.tree.LazyParseableElement.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

/** A node that keeps its text and parses it into children when they are first asked for. */
public class LazyParseableElement extends CompositeElement {
  private volatile CharSequence myText;

  public LazyParseableElement(IElementType type, CharSequence buffer) {
    super(type);
    myText = buffer == null ? null : buffer.toString();
  }

  @Override
  public CharSequence getChars() {
    CharSequence text = myText;
    return text != null ? text : super.getChars();
  }

  @Override
  public int getTextLength() {
    CharSequence text = myText;
    return text != null ? text.length() : super.getTextLength();
  }

  @Override
  public TreeElement getFirstChildNode() {
    ensureParsed();
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    ensureParsed();
    return myLastChild;
  }

  private void ensureParsed() {
    if (myText == null) return;
    synchronized (this) {
      CharSequence text = myText;
      if (text == null) return;
      ASTNode parsed = parse(text);
      myText = null;
      if (parsed != null) {
        TreeElement first = (TreeElement)parsed;
        if (first.myParent != null) {
          CompositeElement oldParent = first.myParent;
          first.myPrev = null;
          oldParent.myFirstChild = null;
          oldParent.myLastChild = null;
        }
        rawAddChildren(first);
      }
      if (getTextLength() != text.length()) {
        throw new IllegalStateException("Parsed text differs from the source text in " + getElementType() +
                                        ": " + getTextLength() + " chars instead of " + text.length());
      }
    }
  }

  /** Parses the text through the element type; the result and its siblings become the children. */
  protected ASTNode parse(CharSequence text) {
    IElementType type = getElementType();
    // A type that is not ILazyParseableElementType leaves the node without children here, while
    // the platform casts the type to its lazy-parseable base and so fails.
    if (type instanceof ILazyParseableElementType) {
      return ((ILazyParseableElementType)type).parseContents(this);
    }
    return null;
  }

  /** Drops the children and keeps the new text, to be parsed again on the next request. */
  public void setText(CharSequence text) {
    synchronized (this) {
      myFirstChild = null;
      myLastChild = null;
      myText = text.toString();
      clearCaches();
      subtreeChanged();
    }
  }

  @Override
  protected LazyParseableElement clone() {
    CharSequence text = myText;
    if (text == null) return (LazyParseableElement)super.clone();
    LazyParseableElement clone = (LazyParseableElement)cloneWithoutChildren();
    clone.myText = text;
    return clone;
  }
}
