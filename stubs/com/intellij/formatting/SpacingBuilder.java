// Stand-in for the host platform's com.intellij.formatting.SpacingBuilder.
package com.intellij.formatting;

public class SpacingBuilder {
}
