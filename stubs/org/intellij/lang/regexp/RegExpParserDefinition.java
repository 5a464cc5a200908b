// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParserDefinition.
package org.intellij.lang.regexp;

public class RegExpParserDefinition {
}
