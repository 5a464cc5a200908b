// Stand-in for the host platform's com.intellij.openapi.util.UserDataHolder.
package com.intellij.openapi.util;

public class UserDataHolder {
}
