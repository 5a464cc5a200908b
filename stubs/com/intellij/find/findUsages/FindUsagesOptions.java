// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesOptions.
package com.intellij.find.findUsages;

public class FindUsagesOptions {
}
