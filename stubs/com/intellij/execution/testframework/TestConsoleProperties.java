// Stand-in for the host platform's com.intellij.execution.testframework.TestConsoleProperties.
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

/** The settings of a test console: its project, run configuration, executor and view options. */
public abstract class TestConsoleProperties {
  /** A named view option with its default value. */
  public static final class Property<T> {
    private final String myName;
    private final T myDefault;

    public Property(String name, T defaultValue) {
      myName = name;
      myDefault = defaultValue;
    }

    public String getName() {
      return myName;
    }

    public T getDefault() {
      return myDefault;
    }
  }

  public static final Property<Boolean> OPEN_FAILURE_LINE = new Property<>("openFailureLine", true);
  public static final Property<Boolean> SCROLL_TO_SOURCE = new Property<>("scrollToSource", false);
  public static final Property<Boolean> HIDE_PASSED_TESTS = new Property<>("hidePassed", false);

  private final Project myProject;
  private final Executor myExecutor;
  private final Map<Property<?>, Object> myValues = new HashMap<>();

  protected TestConsoleProperties(Project project, Executor executor) {
    myProject = project;
    myExecutor = executor;
  }

  public Project getProject() {
    return myProject;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public abstract RunProfile getConfiguration();

  @SuppressWarnings("unchecked")
  public <T> T getValue(Property<T> property) {
    return myValues.containsKey(property) ? (T)myValues.get(property) : property.getDefault();
  }

  public <T> void setValue(Property<T> property, T value) {
    myValues.put(property, value);
  }

  public <T> void setIfUndefined(Property<T> property, T value) {
    if (!myValues.containsKey(property)) myValues.put(property, value);
  }
}
