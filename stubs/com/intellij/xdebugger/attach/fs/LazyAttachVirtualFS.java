// Stand-in for the host platform's com.intellij.xdebugger.attach.fs.LazyAttachVirtualFS.
package com.intellij.xdebugger.attach.fs;

public class LazyAttachVirtualFS {
}
