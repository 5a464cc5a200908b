// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.CucumberBundle.
package org.jetbrains.plugins.cucumber;

public class CucumberBundle {
}
