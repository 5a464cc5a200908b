// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParserDefinition.
package org.intellij.lang.regexp;

import com.intellij.lang.ParserDefinition;

/** How regular expressions are lexed and parsed; dialects override the parts that differ. */
public class RegExpParserDefinition implements ParserDefinition {
}
