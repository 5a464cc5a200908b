// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpGroup.
package org.intellij.lang.regexp.psi;

/** A group: "(...)" in one of its forms. */
public interface RegExpGroup extends RegExpElement {
  enum Type {
    CAPTURING_GROUP, NON_CAPTURING, ATOMIC, NAMED_GROUP, QUOTED_NAMED_GROUP, PYTHON_NAMED_GROUP,
    POSITIVE_LOOKAHEAD, NEGATIVE_LOOKAHEAD, POSITIVE_LOOKBEHIND, NEGATIVE_LOOKBEHIND, OPTIONS, PCRE_BRANCH_RESET
  }

  Type getType();

  String getGroupName();
}
