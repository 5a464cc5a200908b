// Stand-in for the host platform's com.intellij.formatting.ChildAttributes.
package com.intellij.formatting;

public class ChildAttributes {
}
