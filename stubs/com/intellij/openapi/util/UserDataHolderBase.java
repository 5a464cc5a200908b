// Stand-in for the host platform's com.intellij.openapi.util.UserDataHolderBase.
package com.intellij.openapi.util;

public class UserDataHolderBase {
}
