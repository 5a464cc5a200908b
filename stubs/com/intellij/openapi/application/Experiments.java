// Stand-in for the host platform's com.intellij.openapi.application.Experiments.
package com.intellij.openapi.application;

public class Experiments {
}
