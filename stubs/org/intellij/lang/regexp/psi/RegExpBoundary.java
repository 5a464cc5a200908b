// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpBoundary.
package org.intellij.lang.regexp.psi;

public class RegExpBoundary {
}
