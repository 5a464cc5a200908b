// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory.
package org.intellij.lang.regexp;

public class RegExpSyntaxHighlighterFactory {
}
