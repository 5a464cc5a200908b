// Stand-in for the host platform's com.intellij.application.options.CodeStyleAbstractConfigurable.
package com.intellij.application.options;

public class CodeStyleAbstractConfigurable {
}
