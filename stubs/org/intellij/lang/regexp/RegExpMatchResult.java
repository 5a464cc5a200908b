// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpMatchResult.
package org.intellij.lang.regexp;

/** The result of matching sample text against a regular expression. */
public enum RegExpMatchResult {
  MATCHES, NO_MATCH, TIMEOUT, BAD_REGEXP
}
