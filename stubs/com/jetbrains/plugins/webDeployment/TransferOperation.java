// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.TransferOperation.
package com.jetbrains.plugins.webDeployment;

public class TransferOperation {
}
