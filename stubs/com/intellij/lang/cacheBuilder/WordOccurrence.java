// Stand-in for the host platform's com.intellij.lang.cacheBuilder.WordOccurrence.
package com.intellij.lang.cacheBuilder;

/** A word in a text: where it is and in what kind of token. */
public class WordOccurrence {
  public enum Kind { CODE, COMMENTS, LITERALS, FOREIGN_LANGUAGE }

  private final CharSequence myText;
  private final int myStart;
  private final int myEnd;
  private final Kind myKind;

  public WordOccurrence(CharSequence text, int start, int end, Kind kind) {
    myText = text;
    myStart = start;
    myEnd = end;
    myKind = kind;
  }

  public int getStart() {
    return myStart;
  }

  public int getEnd() {
    return myEnd;
  }

  public Kind getKind() {
    return myKind;
  }
}
