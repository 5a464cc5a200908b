// Stand-in for the host platform's com.intellij.refactoring.introduce.inplace.InplaceVariableIntroducer.
package com.intellij.refactoring.introduce.inplace;

public class InplaceVariableIntroducer<T> {
}
