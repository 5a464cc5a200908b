// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinLanguage.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinLanguage {
}
