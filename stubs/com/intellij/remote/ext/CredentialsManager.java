// Stand-in for the host platform's com.intellij.remote.ext.CredentialsManager.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.wsl.WSLCredentialsType;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The known kinds of remote connection; reads a saved interpreter's connection type. */
public class CredentialsManager {
  private static final CredentialsManager ourInstance = new CredentialsManager();

  public static CredentialsManager getInstance() {
    return ourInstance;
  }

  /** The host's own kinds, then those that the registered language contributions add (Docker...). */
  public List<CredentialsType<?>> getAllTypes() {
    List<CredentialsType<?>> types = new ArrayList<>(Arrays.asList(CredentialsType.SSH_HOST, CredentialsType.VAGRANT, CredentialsType.WEB_DEPLOYMENT,
                                                                   WSLCredentialsType.getInstance()));
    for (CredentialsLanguageContribution<?> contribution : CredentialsLanguageContribution.EP_NAME.getExtensionList()) {
      if (!types.contains(contribution.getType())) types.add(contribution.getType());
    }
    return types;
  }

  /** Sets, on the data, the connection type whose prefix the interpreter path has; no type's credentials are kept here. */
  public void loadCredentials(String interpreterPath, Element element, RemoteSdkAdditionalData<?> data) {
    // The element is ignored, unlike the platform, which loads the type's credentials from it.
    for (CredentialsType<?> type : getAllTypes()) {
      if (type.hasPrefix(interpreterPath)) {
        data.connectionCredentials().setCredentials(type.getCredentialsKey(), null);
        return;
      }
    }
  }
}
