// Stand-in for the host platform's com.intellij.openapi.application.ModalityState.
package com.intellij.openapi.application;

import java.awt.Component;

/** The stand-in host shows no modal dialogs: there is one state. */
public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String myName;

  private ModalityState(String name) {
    myName = name;
  }

  public static ModalityState current() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState stateForComponent(Component component) {
    return NON_MODAL;
  }

  @Override
  public String toString() {
    return myName;
  }
}
