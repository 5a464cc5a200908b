// Stand-in for the Gherkin/Cucumber plug-in: org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider.
package org.jetbrains.plugins.cucumber.psi.i18n;

public class JsonGherkinKeywordProvider {
}
