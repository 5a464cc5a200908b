// Stand-in for the host platform's com.intellij.ide.structureView.impl.TemplateLanguageStructureViewBuilder.
package com.intellij.ide.structureView.impl;

public class TemplateLanguageStructureViewBuilder {
}
