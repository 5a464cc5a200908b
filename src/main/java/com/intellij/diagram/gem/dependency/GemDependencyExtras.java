/*
 * Lets a single selected gem node be navigated. When the framework asks for the navigatable data
 * key, it resolves the gem's script path from its SDK, the module and the gem name, and returns
 * the matching PSI file. In every other case it defers to the base DiagramExtras: an empty or
 * multiple selection, another data key, a module or environment node, or any lookup that comes
 * back null.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;

public class GemDependencyExtras extends DiagramExtras <GemInfo>{

  @Nullable
  @Override
  public Object getData(@NotNull final String dataId,
                        final List<DiagramNode<GemInfo>> selection,
                        final DiagramBuilder builder) {

    if (!selection.isEmpty()) {
      // Counts the builder's current selection; the passed list only rules out the empty case.
      final ArrayList<DiagramNode> nodes = DiagramUtils.getSelectedNodes(builder);
      if (nodes.size() == 1) {
        if (CommonDataKeys.NAVIGATABLE.is(dataId)) {
          final DiagramNode node = nodes.get(0);
          final Object element = node.getIdentifyingElement();
          // Module and environment nodes are DummyGemInfo and have no gem script to open.
          if (element instanceof GemInfo && !(element instanceof DummyGemInfo)) {
            final GemInfo gemInfo = (GemInfo)element;
            final Sdk sdk = gemInfo.getSdk();
            final String name = gemInfo.getName();
            final DiagramElementManager elementManager = builder.getDataModel().getProvider().getElementManager();
            if (elementManager instanceof GemDependencyElementManager) {
              // The module comes from the element manager's last findInDataContext call, not from
              // the data model.
              final Module module = ((GemDependencyElementManager)elementManager).getModule();
              final String scriptPath = RubyGemExecutionContext.getScriptPath(sdk, module, name);
              if (scriptPath != null) {
                final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(scriptPath);
                if (virtualFile != null) {
                  final PsiFile psiFile = PsiManager.getInstance(builder.getProject()).findFile(virtualFile);
                  // Each step from script path to virtual file to PSI file can yield null, and any
                  // null falls through to super.getData.
                  if (psiFile != null) return psiFile;
                }
              }
            }
          }
        }
      }
    }
    return super.getData(dataId, selection, builder);
  }
}
