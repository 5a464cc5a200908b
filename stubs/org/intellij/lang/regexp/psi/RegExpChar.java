// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpChar.
package org.intellij.lang.regexp.psi;

public class RegExpChar {
}
