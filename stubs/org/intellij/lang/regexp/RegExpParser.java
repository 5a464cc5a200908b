// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParser.
package org.intellij.lang.regexp;

public class RegExpParser {
}
