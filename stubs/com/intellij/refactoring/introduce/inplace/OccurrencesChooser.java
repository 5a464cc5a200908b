// Stand-in for the host platform's com.intellij.refactoring.introduce.inplace.OccurrencesChooser.
package com.intellij.refactoring.introduce.inplace;

public class OccurrencesChooser<T> {
}
