// Stand-in for the host platform's com.intellij.application.options.TabbedLanguageCodeStylePanel.
package com.intellij.application.options;

public class TabbedLanguageCodeStylePanel {
}
