// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.psi.RegExpGroup.
package org.intellij.lang.regexp.psi;

public class RegExpGroup {
}
