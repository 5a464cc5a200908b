// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLexer.
package org.intellij.lang.regexp;

public class RegExpLexer {
}
