// Stand-in for the host platform's com.intellij.codeInspection.ex.InspectionProfileImpl.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.openapi.project.Project;
import standin.Host;
import standin.PluginXml;

/** An inspection profile: here the inspections that the host registered, the very instances that it runs. */
public class InspectionProfileImpl {
  /** The inspection of that short name, or null where none is registered. */
  public Tools getToolsOrNull(String name, Project project) {
    Host host = Host.get();
    for (PluginXml.Entry entry : host.entries("com.intellij.localInspection")) {
      if (name.equals(entry.get("shortName"))) {
        return new Tools(new InspectionToolWrapper((InspectionProfileEntry)host.instance(entry)), !"false".equals(entry.get("enabledByDefault")));
      }
    }
    return null;
  }
}
