// Stand-in for the profiler plug-in: com.intellij.profiler.api.BaseCallStackElement.
package com.intellij.profiler.api;

public class BaseCallStackElement {
}
