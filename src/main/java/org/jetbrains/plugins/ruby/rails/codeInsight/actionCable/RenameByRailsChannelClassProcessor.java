/*
 * When a Ruby channel class is renamed, this processor also queues a rename of its CoffeeScript
 * client file. It applies only to classes RailsChannel recognises, and only when all of these
 * hold: a module and Rails paths are found, the new name ends in "Channel", the class file ends in
 * "_channel.rb", and a matching client file exists under the channel clients root. Otherwise the
 * class is renamed alone.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Map;

import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RenameByRailsChannelClassProcessor extends RenameProcessor {

  @Override
  public boolean canProcessElement(PsiElement element) {
    // Only classes that RailsChannel accepts as channels are handled here.
    if(element instanceof RClass){
      RailsChannel channel = RailsChannel.fromClass((RClass)element);
      return channel != null;
    }

    return false;
  }

  @Override
  public void prepareRenaming(PsiElement element, String newChannelClassName, Map<PsiElement, String> allRenames) {
    RailsChannel channel = RailsChannel.fromClass((RClass)element);
    // canProcessElement has already confirmed the channel, so the cast and the assertion hold.
    assert channel != null;

    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module == null) return;

    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return;

    // A new name without the "Channel" suffix skips the client rename rather than guessing a file
    // name.
    if (!newChannelClassName.endsWith("Channel")) return;

    String channelFileName = element.getContainingFile().getName();
    if (!channelFileName.endsWith("_channel.rb")) return;

    // For example, chat_channel.rb maps to chat.coffee, looked up as the clients root URL plus
    // "/chat.coffee".
    String possibleChannelViewFileName = channelFileName.replace("_channel.rb", ".coffee");
    String assetChannelPath = paths.getChannelClientsRootURL();
    VirtualFile possibleChannelClientFile = VirtualFileManager.getInstance().findFileByUrl(assetChannelPath + '/' + possibleChannelViewFileName);

    // Only an existing regular file is renamed; a folder of that name is left alone.
    if (possibleChannelClientFile != null && possibleChannelClientFile.exists() && !possibleChannelClientFile.isDirectory()) {
      Project project = element.getProject();
      PsiManager psiManager = PsiManager.getInstance(project);
      PsiFile psiFile = psiManager.findFile(possibleChannelClientFile);
      if (psiFile != null) {
        // Every "Channel" in the new class name becomes ".coffee", so "RoomChannel" becomes
        // "Room.coffee" before underscore casing. The entry in allRenames makes the refactoring
        // rename the file together with the class.
        String newChannelClientFileName = NamingConventions.toUnderscoreCase(newChannelClassName.replace("Channel", ".coffee"));
        allRenames.put(psiFile, newChannelClientFileName);
      }
    }
  }
}
