// Stand-in for the host platform's com.intellij.lang.html.HTMLLanguage.
package com.intellij.lang.html;

public class HTMLLanguage {
}
