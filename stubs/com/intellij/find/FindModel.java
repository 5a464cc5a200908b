// Stand-in for the host platform's com.intellij.find.FindModel.
package com.intellij.find;

public class FindModel {
}
