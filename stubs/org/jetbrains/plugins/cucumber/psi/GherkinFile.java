// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFile.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinFile {
}
