// Stand-in for the host platform's com.intellij.lang.LighterASTNode.
package com.intellij.lang;

public class LighterASTNode {
}
