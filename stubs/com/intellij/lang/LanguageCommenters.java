// Stand-in for the host platform's com.intellij.lang.LanguageCommenters.
package com.intellij.lang;

public class LanguageCommenters {
}
