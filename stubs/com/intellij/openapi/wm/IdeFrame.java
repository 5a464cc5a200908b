// Stand-in for the host platform's com.intellij.openapi.wm.IdeFrame.
package com.intellij.openapi.wm;

public class IdeFrame {
}
