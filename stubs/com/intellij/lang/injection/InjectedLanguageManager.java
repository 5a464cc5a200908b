// Stand-in for the host platform's com.intellij.lang.injection.InjectedLanguageManager.
package com.intellij.lang.injection;

public class InjectedLanguageManager {
}
