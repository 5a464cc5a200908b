// Stand-in for the host platform's com.intellij.refactoring.util.CommonRefactoringUtil.
package com.intellij.refactoring.util;

public class CommonRefactoringUtil {
}
