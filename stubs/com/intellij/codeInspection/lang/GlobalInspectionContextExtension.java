// Stand-in for the host platform's com.intellij.codeInspection.lang.GlobalInspectionContextExtension.
package com.intellij.codeInspection.lang;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.ex.InspectionToolWrapper;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.openapi.util.Key;

import java.util.List;

/** Work that a plug-in does before and after a batch run of inspections. */
public interface GlobalInspectionContextExtension<T> {
  Key<T> getID();

  void performPreRunActivities(List<Tools> globalTools, List<Tools> localTools, GlobalInspectionContext context);

  void performPostRunActivities(List<InspectionToolWrapper> inspections, GlobalInspectionContext context);

  void cleanup();
}
