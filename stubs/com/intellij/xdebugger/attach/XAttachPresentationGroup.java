// Stand-in for the host platform's com.intellij.xdebugger.attach.XAttachPresentationGroup.
package com.intellij.xdebugger.attach;

public class XAttachPresentationGroup<T> {
}
