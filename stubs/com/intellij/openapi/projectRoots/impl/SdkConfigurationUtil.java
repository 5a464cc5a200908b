// Stand-in for the host platform's com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil.
package com.intellij.openapi.projectRoots.impl;

public class SdkConfigurationUtil {
}
