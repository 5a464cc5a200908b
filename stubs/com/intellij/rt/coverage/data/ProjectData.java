// Stand-in for the coverage plug-in's data model: com.intellij.rt.coverage.data.ProjectData.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.TreeMap;

/** The coverage of a run: one class data per source (for Ruby, per file path). */
public class ProjectData {
  private final Map<String, ClassData> myClasses = new TreeMap<>();

  public ClassData getOrCreateClassData(String name) {
    return myClasses.computeIfAbsent(name, ClassData::new);
  }

  public Map<String, ClassData> getClasses() {
    return myClasses;
  }
}
