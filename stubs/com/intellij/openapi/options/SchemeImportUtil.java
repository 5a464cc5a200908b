// Stand-in for the host platform's com.intellij.openapi.options.SchemeImportUtil.
package com.intellij.openapi.options;

import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;

/** Helpers of scheme importers. */
public final class SchemeImportUtil {
  private SchemeImportUtil() {
  }

  /** The root element of the scheme file. */
  public static Element loadSchemeDom(VirtualFile file) throws SchemeImportException {
    try (InputStream in = file.getInputStream()) {
      Document document = new SAXBuilder().build(in);
      return document.getRootElement();
    }
    catch (IOException | JDOMException e) {
      throw new SchemeImportException(e);
    }
  }
}
