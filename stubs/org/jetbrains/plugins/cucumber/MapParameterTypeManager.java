// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.MapParameterTypeManager.
package org.jetbrains.plugins.cucumber;

public class MapParameterTypeManager {
}
