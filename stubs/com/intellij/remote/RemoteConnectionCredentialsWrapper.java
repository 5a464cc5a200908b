// Stand-in for the host platform's com.intellij.remote.RemoteConnectionCredentialsWrapper.
package com.intellij.remote;

import com.intellij.openapi.util.Key;
import com.intellij.remote.ext.CredentialsCase;
import org.jdom.Element;

import java.util.Objects;

/** The credentials of one remote connection, kept with the key of their connection type. */
public class RemoteConnectionCredentialsWrapper {
  private Key<?> myKey;
  private Object myCredentials;
  private CredentialsType<?> myType;

  public <C> void setCredentials(Key<C> key, C credentials) {
    myKey = key;
    myCredentials = credentials;
    myType = null;
  }

  public <C> void setCredentials(CredentialsType<C> type, C credentials) {
    setCredentials(type.getCredentialsKey(), credentials);
    myType = type;
  }

  public Object getCredentials() {
    return myCredentials;
  }

  /** The type whose credentials key the credentials were set under. */
  public CredentialsType<?> getRemoteConnectionType() {
    if (myType != null) return myType;
    // Only these three types match by key, so keys of other types give null; the platform checks
    // every registered type.
    for (CredentialsType<?> type : new CredentialsType<?>[]{CredentialsType.SSH_HOST, CredentialsType.VAGRANT, CredentialsType.WEB_DEPLOYMENT}) {
      if (type.getCredentialsKey() == myKey) return type;
    }
    return null;
  }

  /** Hands the credentials to the case of their connection type. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void switchType(CredentialsCase... cases) {
    for (CredentialsCase credentialsCase : cases) {
      CredentialsType<?> type = credentialsCase.getType();
      if (type != null && (type == myType || type.getCredentialsKey() == myKey)) {
        credentialsCase.process(myCredentials);
        return;
      }
    }
  }

  public String getId() {
    CredentialsType<?> type = getRemoteConnectionType();
    return (type == null ? "" : type.getPrefix()) + (myCredentials instanceof RemoteCredentials
                                                     ? ((RemoteCredentials)myCredentials).getUserName() + "@" + ((RemoteCredentials)myCredentials).getHost()
                                                       + ":" + ((RemoteCredentials)myCredentials).getPort()
                                                     : String.valueOf(myCredentials));
  }

  public void save(Element rootElement) {
    CredentialsType<?> type = getRemoteConnectionType();
    if (type != null) rootElement.setAttribute("CREDENTIALS_TYPE", type.getName());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RemoteConnectionCredentialsWrapper && Objects.equals(((RemoteConnectionCredentialsWrapper)o).myKey, myKey)
           && Objects.equals(((RemoteConnectionCredentialsWrapper)o).myCredentials, myCredentials);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myKey, myCredentials);
  }
}
