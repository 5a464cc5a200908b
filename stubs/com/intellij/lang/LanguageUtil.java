// Stand-in for the host platform's com.intellij.lang.LanguageUtil.
package com.intellij.lang;

public class LanguageUtil {
}
