// Stand-in for the host platform's com.intellij.lang.LanguageExtension.
package com.intellij.lang;

public class LanguageExtension<T> {
}
