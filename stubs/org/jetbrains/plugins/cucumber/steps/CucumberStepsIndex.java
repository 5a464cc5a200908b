// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.CucumberStepsIndex.
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/** Finds step definitions through every Cucumber extension made so far. */
public class CucumberStepsIndex {
  private static final Map<Class<?>, AbstractCucumberExtension> EXTENSIONS = new ConcurrentHashMap<>();
  private static final Map<Project, CucumberStepsIndex> INSTANCES = new WeakHashMap<>();

  private final Project myProject;

  private CucumberStepsIndex(Project project) {
    myProject = project;
  }

  public static CucumberStepsIndex getInstance(Project project) {
    synchronized (INSTANCES) {
      return INSTANCES.computeIfAbsent(project, CucumberStepsIndex::new);
    }
  }

  /** Keeps the newest extension of each class. */
  static void register(AbstractCucumberExtension extension) {
    EXTENSIONS.put(extension.getClass(), extension);
  }

  public Project getProject() {
    return myProject;
  }

  /** The step definitions of the module whose regular expression is the given one. */
  public List<AbstractStepDefinition> findStepDefinitionsByPattern(String pattern, Module module) {
    List<AbstractStepDefinition> result = new ArrayList<>();
    for (AbstractCucumberExtension extension : EXTENSIONS.values()) {
      for (AbstractStepDefinition definition : extension.loadStepsFor(null, module)) {
        if (pattern.equals(definition.getCucumberRegex())) result.add(definition);
      }
    }
    return result;
  }

  /** The step definitions of the module, from every extension, that match the step's text. */
  public List<AbstractStepDefinition> findStepDefinitions(com.intellij.psi.PsiFile featureFile, Module module, String stepName) {
    List<AbstractStepDefinition> result = new ArrayList<>();
    for (AbstractCucumberExtension extension : EXTENSIONS.values()) {
      for (AbstractStepDefinition definition : extension.loadStepsFor(featureFile, module)) {
        if (definition.matches(stepName)) result.add(definition);
      }
    }
    return result;
  }
}
