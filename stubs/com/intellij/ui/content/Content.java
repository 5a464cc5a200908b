// Stand-in for the host platform's com.intellij.ui.content.Content.
package com.intellij.ui.content;

public class Content {
}
