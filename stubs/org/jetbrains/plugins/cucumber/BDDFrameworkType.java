// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.BDDFrameworkType.
package org.jetbrains.plugins.cucumber;

public class BDDFrameworkType {
}
