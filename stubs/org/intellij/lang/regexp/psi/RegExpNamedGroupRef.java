// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpNamedGroupRef.
package org.intellij.lang.regexp.psi;

public class RegExpNamedGroupRef {
}
