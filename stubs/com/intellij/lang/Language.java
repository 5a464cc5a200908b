// Stand-in for the host platform's com.intellij.lang.Language.
package com.intellij.lang;

public class Language {
}
