// Stand-in for the host platform's com.intellij.refactoring.extractMethod.AbstractExtractMethodDialog.
package com.intellij.refactoring.extractMethod;

public class AbstractExtractMethodDialog {
}
