// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPystring.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinPystring {
}
