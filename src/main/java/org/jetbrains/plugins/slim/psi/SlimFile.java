/*
 * Marks a Slim PSI file, exposing it through both PsiFile and XmlFile.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

public interface SlimFile extends PsiFile, XmlFile {
}
