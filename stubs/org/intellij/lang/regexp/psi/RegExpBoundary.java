// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpBoundary.
package org.intellij.lang.regexp.psi;

/** A boundary such as "^", "$" or "\b". */
public interface RegExpBoundary extends RegExpElement {
  enum Type {
    LINE_START, LINE_END, WORD, UNICODE_EXTENDED_GRAPHEME, NON_WORD, BEGIN, END, END_NO_LINE_TERM, PREVIOUS_MATCH, RESET_MATCH
  }

  Type getType();
}
