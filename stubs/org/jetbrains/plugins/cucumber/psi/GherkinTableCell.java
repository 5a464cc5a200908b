// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTableCell.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinTableCell {
}
