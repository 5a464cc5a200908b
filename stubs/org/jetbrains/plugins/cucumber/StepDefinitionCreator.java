// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.StepDefinitionCreator.
package org.jetbrains.plugins.cucumber;

public class StepDefinitionCreator {
}
