// Stand-in for the host platform's com.intellij.CommonBundle.
package com.intellij;

public class CommonBundle {
}
