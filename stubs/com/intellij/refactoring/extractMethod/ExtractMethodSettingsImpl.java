// Stand-in for the host platform's com.intellij.refactoring.extractMethod.ExtractMethodSettingsImpl.
package com.intellij.refactoring.extractMethod;

public class ExtractMethodSettingsImpl {
}
