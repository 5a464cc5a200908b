// Stand-in for the copyright plug-in's Update Copyright action (com.maddyhome.idea.copyright.actions.UpdateCopyrightAction).
package com.maddyhome.idea.copyright.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiFile;
import com.maddyhome.idea.copyright.CopyrightProfile;
import com.maddyhome.idea.copyright.psi.UpdateCopyright;
import com.maddyhome.idea.copyright.psi.UpdateCopyrightsProvider;
import standin.Host;
import standin.PluginXml;

import java.time.Year;

/**
 * Puts the project's copyright notice into the file in context through the updater registered for its file type
 * (the extension point com.intellij.copyright.updater). The project's profile is the default one: "Copyright (c) YEAR".
 */
public class UpdateCopyrightAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(file != null && updater(file) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    CopyrightProfile profile = new CopyrightProfile("Default", "Copyright (c) " + Year.now().getValue());
    UpdateCopyright update = updater(file).createInstance(file.getProject(), e.getData(LangDataKeys.MODULE), file.getVirtualFile(),
                                                          file.getFileType(), profile);
    update.prepare();
    WriteCommandAction.runWriteCommandAction(file.getProject(), update::complete);
  }

  private static UpdateCopyrightsProvider updater(PsiFile file) {
    for (PluginXml.Entry entry : Host.get().entries("com.intellij.copyright.updater")) {
      if (file.getFileType().getName().equals(entry.get("filetype"))) return (UpdateCopyrightsProvider)Host.get().instance(entry);
    }
    return null;
  }
}
