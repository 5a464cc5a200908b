// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpNumber.
package org.intellij.lang.regexp.psi;

/** A number in a quantifier such as "{2,5}". */
public interface RegExpNumber extends RegExpElement {
}
