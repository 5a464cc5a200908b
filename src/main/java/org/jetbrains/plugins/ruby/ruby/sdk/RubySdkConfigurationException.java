/*
 * Checked exception whose message tells why configuring a Ruby SDK failed.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

public class RubySdkConfigurationException extends Exception {
  public RubySdkConfigurationException(String message) {
    super(message);
  }
}
