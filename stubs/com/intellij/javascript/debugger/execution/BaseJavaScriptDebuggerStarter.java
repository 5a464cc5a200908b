// Stand-in for the JavaScript debugger plug-in: com.intellij.javascript.debugger.execution.BaseJavaScriptDebuggerStarter.
package com.intellij.javascript.debugger.execution;

public class BaseJavaScriptDebuggerStarter<T, U> {
}
