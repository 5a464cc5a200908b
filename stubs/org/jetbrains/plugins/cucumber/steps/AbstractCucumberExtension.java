// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension.
package org.jetbrains.plugins.cucumber.steps;

public class AbstractCucumberExtension {
}
