// Stand-in for the host platform's com.intellij.AbstractBundle.
package com.intellij;

public class AbstractBundle {
}
