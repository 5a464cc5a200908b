// Stand-in for the host platform's com.intellij.openapi.components.PathMacroManager.
package com.intellij.openapi.components;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replaces paths in settings with macros ($PROJECT_DIR$, $USER_HOME$) and back. */
public class PathMacroManager {
  private final Map<String, String> myMacros = new LinkedHashMap<>();

  private PathMacroManager(String projectDir, String moduleDir) {
    if (moduleDir != null) myMacros.put("$MODULE_DIR$", moduleDir);
    if (projectDir != null) myMacros.put("$PROJECT_DIR$", projectDir);
    myMacros.put("$USER_HOME$", System.getProperty("user.home").replace('\\', '/'));
  }

  /**
   * A new manager each call here; the platform hands out one per project.
   */
  public static PathMacroManager getInstance(Project project) {
    return new PathMacroManager(project.getBasePath(), null);
  }

  /**
   * $MODULE_DIR$ gets the project's base here; on the platform it is the folder of the module's
   * file.
   */
  public static PathMacroManager getInstance(Module module) {
    String base = module.getProject().getBasePath();
    return new PathMacroManager(base, base);
  }

  public String collapsePath(String path) {
    if (path == null) return null;
    String result = path.replace('\\', '/');
    for (Map.Entry<String, String> macro : myMacros.entrySet()) {
      String value = macro.getValue();
      if (result.equals(value) || result.startsWith(value + "/")) return macro.getKey() + result.substring(value.length());
    }
    return result;
  }

  public String expandPath(String path) {
    if (path == null) return null;
    String result = path;
    for (Map.Entry<String, String> macro : myMacros.entrySet()) result = result.replace(macro.getKey(), macro.getValue());
    return result;
  }

  public void collapsePathsRecursively(Element element) {
    for (Object attribute : element.getAttributes()) {
      Attribute a = (Attribute)attribute;
      a.setValue(collapsePath(a.getValue()));
    }
    for (Object content : element.getContent()) {
      if (content instanceof Element) collapsePathsRecursively((Element)content);
      else if (content instanceof Text) ((Text)content).setText(collapsePath(((Text)content).getText()));
    }
  }

  public void expandPaths(Element element) {
    for (Object attribute : element.getAttributes()) {
      Attribute a = (Attribute)attribute;
      a.setValue(expandPath(a.getValue()));
    }
    for (Object content : element.getContent()) {
      if (content instanceof Element) expandPaths((Element)content);
      else if (content instanceof Text) ((Text)content).setText(expandPath(((Text)content).getText()));
    }
  }
}
