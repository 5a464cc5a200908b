// Stand-in for the host platform's com.intellij.lang.parameterInfo.ParameterInfoUIContext.
package com.intellij.lang.parameterInfo;

public class ParameterInfoUIContext {
}
