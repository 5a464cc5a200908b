// Stand-in for the JavaScript debugger plug-in: com.intellij.javascript.debugger.execution.RemoteUrlMappingBean.
package com.intellij.javascript.debugger.execution;

public class RemoteUrlMappingBean {
}
