// Stand-in for the host platform's com.intellij.psi.InjectedLanguagePlaces.
package com.intellij.psi;

public class InjectedLanguagePlaces {
}
