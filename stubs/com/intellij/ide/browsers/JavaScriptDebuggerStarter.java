// Stand-in for the host platform's com.intellij.ide.browsers.JavaScriptDebuggerStarter.
package com.intellij.ide.browsers;

public class JavaScriptDebuggerStarter {
}
