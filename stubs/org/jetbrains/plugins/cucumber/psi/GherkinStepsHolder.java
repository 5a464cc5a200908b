// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinStepsHolder {
}
