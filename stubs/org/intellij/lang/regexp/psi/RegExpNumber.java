// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpNumber.
package org.intellij.lang.regexp.psi;

public class RegExpNumber {
}
