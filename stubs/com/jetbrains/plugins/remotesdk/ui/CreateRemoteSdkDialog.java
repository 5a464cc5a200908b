// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog.
package com.jetbrains.plugins.remotesdk.ui;

public class CreateRemoteSdkDialog<T> {
}
