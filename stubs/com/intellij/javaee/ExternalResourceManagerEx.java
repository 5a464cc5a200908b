// Stand-in for the XML plug-in: com.intellij.javaee.ExternalResourceManagerEx.
package com.intellij.javaee;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/** The external resources of XML support: here, each project's default HTML doctype. */
public class ExternalResourceManagerEx {
  /** The doctype of HTML5, which projects have until told otherwise. */
  public static final String HTML5_DOCTYPE = "http://www.w3.org/1999/html";

  private static final ExternalResourceManagerEx INSTANCE = new ExternalResourceManagerEx();

  private final Map<Project, String> myDefaultHtmlDoctypes = new WeakHashMap<>();

  public static ExternalResourceManagerEx getInstanceEx() {
    return INSTANCE;
  }

  public synchronized String getDefaultHtmlDoctype(Project project) {
    return myDefaultHtmlDoctypes.getOrDefault(project, HTML5_DOCTYPE);
  }

  public synchronized void setDefaultHtmlDoctype(String doctype, Project project) {
    myDefaultHtmlDoctypes.put(project, doctype);
  }
}
