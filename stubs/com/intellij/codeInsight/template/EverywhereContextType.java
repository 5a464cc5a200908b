// Stand-in for the host platform's com.intellij.codeInsight.template.EverywhereContextType.
package com.intellij.codeInsight.template;

public class EverywhereContextType {
}
