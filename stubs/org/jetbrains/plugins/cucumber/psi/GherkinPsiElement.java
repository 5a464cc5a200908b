// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPsiElement.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinPsiElement {
}
