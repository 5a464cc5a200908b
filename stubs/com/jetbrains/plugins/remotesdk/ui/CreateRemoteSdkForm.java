// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remote.ui.BundleAccessor;
import com.intellij.wsl.WSLCredentialsType;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import java.util.ArrayList;
import java.util.List;

/**
 * The form of the remote interpreter dialog: the kind of connection, its fields (as one line, see
 * {@link CredentialsType#createCredentials}) and the interpreter path.
 */
public abstract class CreateRemoteSdkForm<T> {
  protected final JTextField myInterpreterPathField = new JTextField();
  final JComboBox<CredentialsType<?>> myTypeBox = new JComboBox<>();
  final JTextField myConnectionField = new JTextField();
  private final CreateRemoteSdkDialog<T> myDialog;
  private final BundleAccessor myBundleAccessor;

  protected CreateRemoteSdkForm(CreateRemoteSdkDialog<T> dialog, BundleAccessor bundleAccessor) {
    myDialog = dialog;
    myBundleAccessor = bundleAccessor;
  }

  /** The kinds of connection offered besides the host's own; the stand-in host registers none. */
  protected List<CredentialsLanguageContribution> getContributions() {
    return new ArrayList<>();
  }

  /** The kinds of connection offered: the host's own (SSH, WSL), then those of the contributions. */
  public List<CredentialsType<?>> getCredentialsTypes() {
    List<CredentialsType<?>> types = new ArrayList<>(List.of(CredentialsType.SSH_HOST, WSLCredentialsType.getInstance()));
    for (CredentialsLanguageContribution contribution : getContributions()) {
      if (!types.contains(contribution.getType())) types.add(contribution.getType());
    }
    return types;
  }

  /** Chooses the kind of connection whose prefix is the kind's name with "://", and fills in its fields. */
  public void setConnection(String kind, String connection) {
    if (myTypeBox.getItemCount() == 0) getCredentialsTypes().forEach(myTypeBox::addItem);
    myTypeBox.setSelectedItem(getCredentialsTypes().stream().filter(type -> type.getPrefix().equals(kind + "://")).findFirst().orElse(null));
    myConnectionField.setText(connection);
  }

  public String getInterpreterPath() {
    return myInterpreterPathField.getText().trim();
  }

  public void setInterpreterPath(String path) {
    myInterpreterPathField.setText(path);
  }

  protected abstract T doCreateSdkData(String interpreterPath);

  /** The interpreter's data, with the credentials of the connection chosen. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public T createSdkData() throws RemoteSdkException {
    T data = doCreateSdkData(getInterpreterPath());
    CredentialsType type = (CredentialsType)myTypeBox.getSelectedItem();
    if (data instanceof RemoteSdkAdditionalData<?> remote && type != null) {
      try {
        remote.connectionCredentials().setCredentials(type, type.createCredentials(myConnectionField.getText().trim()));
      }
      catch (IllegalArgumentException e) {
        throw new RemoteSdkException(e.getMessage(), e);
      }
    }
    return data;
  }

  /** A problem with the interpreter settings (no interpreter path, no kind of connection), or null when there is none. */
  public ValidationInfo validateRemoteInterpreter() {
    if (getInterpreterPath().isEmpty()) return new ValidationInfo("Specify the interpreter path", myInterpreterPathField);
    return myTypeBox.getSelectedItem() == null ? new ValidationInfo("Choose a kind of connection: " + getCredentialsTypes().stream().map(CredentialsType::getPrefix).toList(), myTypeBox) : null;
  }
}
