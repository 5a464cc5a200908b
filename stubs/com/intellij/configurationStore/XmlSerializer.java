// Stand-in for the host platform's com.intellij.configurationStore.XmlSerializer.
package com.intellij.configurationStore;

public class XmlSerializer {
}
