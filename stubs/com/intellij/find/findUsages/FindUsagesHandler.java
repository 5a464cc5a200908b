// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesHandler.
package com.intellij.find.findUsages;

public class FindUsagesHandler {
}
