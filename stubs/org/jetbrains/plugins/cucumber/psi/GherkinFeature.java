// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFeature.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinFeature {
}
