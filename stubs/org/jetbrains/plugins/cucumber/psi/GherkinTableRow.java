// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTableRow.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinTableRow {
}
