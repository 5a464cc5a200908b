// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpCapability.
package org.intellij.lang.regexp;

public class RegExpCapability {
}
