// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPsiUtil.
package org.jetbrains.plugins.cucumber.psi;

public class GherkinPsiUtil {
}
