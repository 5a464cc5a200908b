// Stand-in for the host platform's com.intellij.find.findUsages.AbstractFindUsagesDialog.
package com.intellij.find.findUsages;

public class AbstractFindUsagesDialog {
}
