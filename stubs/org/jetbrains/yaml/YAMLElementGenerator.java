// Stand-in for the YAML plug-in: org.jetbrains.yaml.YAMLElementGenerator.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.impl.YAMLFileImpl;

/** Makes YAML trees from text, outside any file on disk. */
public class YAMLElementGenerator {
  private final Project myProject;

  public YAMLElementGenerator(Project project) {
    myProject = project;
  }

  public static YAMLElementGenerator getInstance(Project project) {
    // A new generator comes back on each call, where the plug-in's generator is a project service.
    return new YAMLElementGenerator(project);
  }

  public YAMLFile createDummyYamlWithText(String text) {
    return new YAMLFileImpl(myProject, null, "dummy.yml", text);
  }
}
