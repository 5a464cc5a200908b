// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpMatchResult.
package org.intellij.lang.regexp;

public class RegExpMatchResult {
}
