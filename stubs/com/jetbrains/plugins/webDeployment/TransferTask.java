// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.TransferTask.
package com.jetbrains.plugins.webDeployment;

public class TransferTask {
}
