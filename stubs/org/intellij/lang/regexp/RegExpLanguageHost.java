// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLanguageHost.
package org.intellij.lang.regexp;

public interface RegExpLanguageHost {
}
