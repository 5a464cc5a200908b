// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinStep.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinStep {
}
