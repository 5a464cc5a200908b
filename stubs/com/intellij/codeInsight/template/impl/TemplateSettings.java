// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TemplateSettings.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.openapi.application.ApplicationManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The live templates: those of the template files (resources, named without ".xml") that the registered default live
 * template providers name, read on first use. A file is a {@code <templateSet group>} of {@code <template name value
 * description toReformat>}, each with its {@code <variable name expression defaultValue alwaysStopAt>} and a
 * {@code <context>} of {@code <option name="CONTEXT_ID" value="true|false">}.
 */
public class TemplateSettings {
  private List<TemplateImpl> myTemplates;

  public static TemplateSettings getInstance() {
    return ApplicationManager.getApplication().getService(TemplateSettings.class);
  }

  public synchronized List<TemplateImpl> getTemplates() {
    // Only the providers' default files are read; the platform also loads the templates the user
    // saved in the IDE settings.
    if (myTemplates == null) {
      myTemplates = new ArrayList<>();
      for (DefaultLiveTemplatesProvider provider : DefaultLiveTemplatesProvider.EP_NAME.getExtensionList()) {
        for (String file : provider.getDefaultLiveTemplateFiles()) read(provider, file + ".xml");
      }
    }
    return myTemplates;
  }

  private void read(DefaultLiveTemplatesProvider provider, String path) {
    try (InputStream in = provider.getClass().getResourceAsStream(path)) {
      if (in == null) throw new IllegalStateException("no such resource");
      Element set = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      for (Element element : children(set, "template")) {
        TemplateImpl template = new TemplateImpl(element.getAttribute("name"), element.getAttribute("value"), set.getAttribute("group"));
        template.setDescription(element.getAttribute("description"));
        template.setToReformat(Boolean.parseBoolean(element.getAttribute("toReformat")));
        for (Element variable : children(element, "variable")) {
          template.addVariable(variable.getAttribute("name"), expression(variable.getAttribute("expression")),
                               expression(variable.getAttribute("defaultValue")),
                               Boolean.parseBoolean(variable.getAttribute("alwaysStopAt")));
        }
        for (Element context : children(element, "context")) {
          for (Element option : children(context, "option")) {
            template.setContextEnabled(option.getAttribute("name"), Boolean.parseBoolean(option.getAttribute("value")));
          }
        }
        myTemplates.add(template);
      }
    }
    catch (Exception e) {
      System.err.println("[WARN] Cannot read the live templates " + path + ": " + e);
    }
  }

  /** A variable's expression: a quoted text stands for that text; any other expression (a macro) gives no text here. */
  private static Expression expression(String text) {
    boolean quoted = text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
    return new TextExpression(quoted ? text.substring(1, text.length() - 1) : "");
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element element && element.getTagName().equals(tag)) result.add(element);
    }
    return result;
  }
}
