// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpElement.
package org.intellij.lang.regexp.psi;

public class RegExpElement {
}
