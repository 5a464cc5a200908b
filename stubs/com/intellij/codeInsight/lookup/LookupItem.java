// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupItem.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;

/** An old-style lookup item; only its tail rule is used. */
public class LookupItem<T> extends LookupElement {
  private final T myObject;
  private final String myLookupString;

  public LookupItem(T object, String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public T getObject() {
    return myObject;
  }

  /** The tail that the character which finished the completion asks for, or null. */
  public static TailType getDefaultTailType(char completionChar) {
    switch (completionChar) {
      case '.': return TailType.DOT;
      case ',': return TailType.COMMA;
      case ';': return TailType.SEMICOLON;
      case ' ': return TailType.SPACE;
      default: return null;
    }
  }
}
