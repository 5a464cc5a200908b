// Stand-in for the host platform's com.intellij.openapi.application.ModalityState.
package com.intellij.openapi.application;

public class ModalityState {
}
