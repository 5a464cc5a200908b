// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpNamedGroupRef.
package org.intellij.lang.regexp.psi;

/** A reference to a named group. */
public interface RegExpNamedGroupRef extends RegExpElement {
  String getGroupName();

  /** Whether it is written as "\k<name>" or "\k'name'", the way Ruby writes it. */
  boolean isRubyNamedGroupRef();
}
