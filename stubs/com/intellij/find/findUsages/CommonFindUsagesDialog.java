// Stand-in for the host platform's com.intellij.find.findUsages.CommonFindUsagesDialog.
package com.intellij.find.findUsages;

public class CommonFindUsagesDialog {
}
