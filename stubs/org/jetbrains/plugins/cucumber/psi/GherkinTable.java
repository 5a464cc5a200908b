// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTable.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinTable {
}
