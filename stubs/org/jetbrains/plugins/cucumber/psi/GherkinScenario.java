// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinScenario.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinScenario {
}
