// Stand-in for the host platform's com.intellij.codeInsight.template.impl.ConstantNode.
package com.intellij.codeInsight.template.impl;

public class ConstantNode {
}
