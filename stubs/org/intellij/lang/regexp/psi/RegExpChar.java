// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpChar.
package org.intellij.lang.regexp.psi;

/** A character, written plainly or escaped. */
public interface RegExpChar extends RegExpElement {
  int getValue();
}
