// Stand-in for the host platform's com.intellij.application.options.ModulesComboBox.
package com.intellij.application.options;

public class ModulesComboBox {
}
