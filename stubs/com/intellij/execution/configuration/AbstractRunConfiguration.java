// Stand-in for the host platform's com.intellij.execution.configuration.AbstractRunConfiguration.
package com.intellij.execution.configuration;

public class AbstractRunConfiguration {
}
