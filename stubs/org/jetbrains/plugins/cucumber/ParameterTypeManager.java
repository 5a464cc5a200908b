// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.ParameterTypeManager.
package org.jetbrains.plugins.cucumber;

/** The parameter types that Cucumber expressions can name, such as {int}. */
public interface ParameterTypeManager {
  /** The regular expression of the named type, or null when the type is unknown. */
  String getParameterTypeValue(String name);
}
