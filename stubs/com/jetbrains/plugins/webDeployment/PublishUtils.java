// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.PublishUtils.
package com.jetbrains.plugins.webDeployment;

public class PublishUtils {
}
