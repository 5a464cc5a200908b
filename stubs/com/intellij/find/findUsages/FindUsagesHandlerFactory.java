// Stand-in for the host platform's com.intellij.find.findUsages.FindUsagesHandlerFactory.
package com.intellij.find.findUsages;

public class FindUsagesHandlerFactory {
}
