// Stand-in for the host platform's com.intellij.util.Alarm.
package com.intellij.util;

public class Alarm {
}
