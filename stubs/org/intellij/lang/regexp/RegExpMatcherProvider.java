// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpMatcherProvider.
package org.intellij.lang.regexp;

public interface RegExpMatcherProvider {
}
