// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLanguage.
package org.intellij.lang.regexp;

public class RegExpLanguage {
}
