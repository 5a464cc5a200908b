// Stand-in for the host platform's com.intellij.psi.impl.source.html.HtmlLikeFile.
package com.intellij.psi.impl.source.html;

public interface HtmlLikeFile {
}
