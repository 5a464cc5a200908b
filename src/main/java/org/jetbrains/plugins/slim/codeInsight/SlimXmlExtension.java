/*
 * Makes the XML support treat Slim files as HTML documents. It is enabled only for SlimFile, it
 * falls back to a default doctype when namespaces are absent, and it turns off the XML tag insert
 * handler.
 */
package org.jetbrains.plugins.slim.codeInsight;

import com.intellij.javaee.ExternalResourceManagerEx;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.xml.DefaultXmlExtension;

import org.jetbrains.plugins.slim.psi.SlimFile;

public final class SlimXmlExtension extends DefaultXmlExtension {
  
  @Override
  public boolean isAvailable(final PsiFile file) {
    return file instanceof SlimFile;
  }

  @Override
  public String[][] getNamespacesFromDocument(final XmlDocument parent, final boolean declarationsExist) {
    final String[][] document = super.getNamespacesFromDocument(parent, declarationsExist);
    String doctype = ExternalResourceManagerEx.getInstanceEx().getDefaultHtmlDoctype(parent.getProject());
    // When the project's default HTML doctype is the XHTML namespace, the XHTML transitional DTD
    // is used; any other default, including none, maps to the HTML namespace.
    final String realDoctype = "http://www.w3.org/1999/xhtml".equals(doctype)
                               ? "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd" : "http://www.w3.org/1999/html";

    // without namespaces or with only the html5 schema, fall back to the project's default doctype
    return (document == null || document[0][1].endsWith("html5.rnc")) ? new String[][]{{"", realDoctype}} : document;
  }

  @Override
  public boolean useXmlTagInsertHandler() {
    // Returning false keeps the XML tag insert handler out of completion in Slim files.
    return false;
  }
}
