// Stand-in for the host platform's com.intellij.usages.Usage.
package com.intellij.usages;

public class Usage {
}
