// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.steps.CucumberStepsIndex.
package org.jetbrains.plugins.cucumber.steps;

public class CucumberStepsIndex {
}
