// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.ParameterTypeManager.
package org.jetbrains.plugins.cucumber;

public class ParameterTypeManager {
}
