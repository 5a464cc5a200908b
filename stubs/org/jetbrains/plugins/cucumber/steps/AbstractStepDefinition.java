// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition.
package org.jetbrains.plugins.cucumber.steps;

public class AbstractStepDefinition {
}
