// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpFile.
package org.intellij.lang.regexp;

public class RegExpFile {
}
