// Stand-in for the host platform's com.intellij.psi.html.HtmlTag.
package com.intellij.psi.html;

public interface HtmlTag {
}
