// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm.
package com.jetbrains.plugins.remotesdk.ui;

public class CreateRemoteSdkForm<T> {
}
