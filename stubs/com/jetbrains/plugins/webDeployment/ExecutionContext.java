// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.ExecutionContext.
package com.jetbrains.plugins.webDeployment;

public class ExecutionContext {
}
