// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinTokenTypes {
}
