// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.CucumberUtil.
package org.jetbrains.plugins.cucumber;

public class CucumberUtil {
}
