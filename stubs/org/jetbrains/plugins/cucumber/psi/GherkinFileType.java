// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFileType.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinFileType {
}
