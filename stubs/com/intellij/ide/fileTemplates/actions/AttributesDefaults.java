// Stand-in for the host platform's com.intellij.ide.fileTemplates.actions.AttributesDefaults.
package com.intellij.ide.fileTemplates.actions;

public class AttributesDefaults {
}
