// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;

import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

/** The form of the remote interpreter dialog: the interpreter path and the connection's settings. */
public abstract class CreateRemoteSdkForm<T> {
  protected final JTextField myInterpreterPathField = new JTextField();
  private final CreateRemoteSdkDialog<T> myDialog;
  private final BundleAccessor myBundleAccessor;

  protected CreateRemoteSdkForm(CreateRemoteSdkDialog<T> dialog, BundleAccessor bundleAccessor) {
    myDialog = dialog;
    myBundleAccessor = bundleAccessor;
  }

  /** The kinds of connection offered; the stand-in host registers none. */
  protected List<CredentialsLanguageContribution> getContributions() {
    return new ArrayList<>();
  }

  public String getInterpreterPath() {
    return myInterpreterPathField.getText().trim();
  }

  public void setInterpreterPath(String path) {
    myInterpreterPathField.setText(path);
  }

  protected abstract T doCreateSdkData(String interpreterPath);

  public T createSdkData() throws RemoteSdkException {
    return doCreateSdkData(getInterpreterPath());
  }

  /** A problem with the interpreter settings (no interpreter path), or null when there is none. */
  public ValidationInfo validateRemoteInterpreter() {
    return getInterpreterPath().isEmpty() ? new ValidationInfo("Specify the interpreter path", myInterpreterPathField) : null;
  }
}
