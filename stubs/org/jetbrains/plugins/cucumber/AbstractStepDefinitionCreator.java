// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.AbstractStepDefinitionCreator.
package org.jetbrains.plugins.cucumber;

public class AbstractStepDefinitionCreator {
}
