// Stand-in for the host platform's com.intellij.refactoring.IntroduceTargetChooser.
package com.intellij.refactoring;

public class IntroduceTargetChooser {
}
