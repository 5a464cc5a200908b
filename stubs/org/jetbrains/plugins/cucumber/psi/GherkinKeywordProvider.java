// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinKeywordProvider {
}
