// Stand-in for the host platform's com.intellij.psi.impl.source.html.HtmlDocumentImpl.
package com.intellij.psi.impl.source.html;

public class HtmlDocumentImpl {
}
