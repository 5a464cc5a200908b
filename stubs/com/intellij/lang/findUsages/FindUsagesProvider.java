// Stand-in for the host platform's com.intellij.lang.findUsages.FindUsagesProvider.
package com.intellij.lang.findUsages;

public interface FindUsagesProvider {
}
