// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.steps.reference.CucumberParameterTypeSelfReference.
package org.jetbrains.plugins.cucumber.steps.reference;

public class CucumberParameterTypeSelfReference {
}
