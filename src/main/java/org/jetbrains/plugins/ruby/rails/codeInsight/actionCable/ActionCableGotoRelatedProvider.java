/*
 * Supplies Go to Related entries linking Rails channel Ruby files and their client-side scripts.
 * getItems resolves the module and its Rails paths. It first tries the containing file as a
 * channel; otherwise a JS file under the channel client directory gets a list of channels. Neither
 * direction matches names: a channel file is offered every coffee or js file in the client root,
 * and a client file is offered every channel in the channels root. In each list only the first
 * item added gets a mnemonic.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.actionCable;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ArrayUtil;

import icons.RubyJavascriptDebuggerIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsRelatedFilesProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;

public class ActionCableGotoRelatedProvider extends GotoRelatedProvider {
  /**
   * Compared against the lower-cased file extension, so both chat.JS and chat.js match.
   */
  private static final String[] CHANNEL_CLIENT_FILE_EXTENSION = new String[] {"coffee", "js"};

  @NotNull
  @Override
  public List<? extends GotoRelatedItem> getItems(@NotNull DataContext context) {
    final PsiFile file = CommonDataKeys.PSI_FILE.getData(context);
    // A context without a file yields an empty list.
    return file != null ? getItems(file) : Collections.emptyList();
  }

  @NotNull
  @Override
  public List<? extends GotoRelatedItem> getItems(@NotNull PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // Without a module, or without Rails paths for it, there is nothing to relate, so the result
    // is empty.
    if (module == null) return Collections.emptyList();
    StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return Collections.emptyList();
    PsiFile psiFile = element.getContainingFile();
    // The channel check runs first, so the client branch is reached only when the file is not
    // recognized as a channel.
    final RailsChannel possibleChannel = psiFile != null ? RailsChannel.fromFile(psiFile) : null;
    if (possibleChannel != null) {
      return getRelatedItemsForChannel(possibleChannel, paths);
    }
    if (psiFile instanceof JSFile && RailsUtil.isUnderChannelClientDirectory(psiFile)) {
      return getRelatedItemsForChannelClient(psiFile, paths);
    }
    return Collections.emptyList();
  }

  @NotNull
  private static List<? extends GotoRelatedItem> getRelatedItemsForChannelClient(@NotNull PsiFile jsFile,
                                                                                 StandardRailsPaths paths) {
    // The channels root is found by URL; if it is missing or not a directory, the list is empty.
    VirtualFile channelsDir = VirtualFileManager.getInstance().findFileByUrl(paths.getChannelsRootURL());
    if (channelsDir == null || !channelsDir.exists() || !channelsDir.isDirectory()) {
      return Collections.emptyList();
    }
    final Project project = jsFile.getProject();
    // The first item added gets 7 as its mnemonic argument and later items get -1, so only one
    // entry carries it.
    boolean mnemonicUsed = false;
    List<GotoRelatedItem> result = new ArrayList<>();
    // Only direct children are scanned; subdirectories are skipped, not descended into.
    for (VirtualFile file : channelsDir.getChildren()) {
      // The lower-case suffix check passes chat_channel.rb but not channel_helper.rb; passing
      // files must still be recognized by RailsChannel.fromFile.
      if (!file.isDirectory() && file.getNameWithoutExtension().endsWith("channel")) {
        final PsiFile channelFile = PsiManager.getInstance(project).findFile(file);
        if (channelFile != null) {
          final RailsChannel channel = RailsChannel.fromFile(channelFile);
          if (channel != null) {
            // The target is the channel's Ruby class rather than its file.
            result.add(new RailsRelatedFilesProvider.RailsGotoRelatedItem(channel.getRClass(), RBundle.message("rails.action.cable.channel"),
                                                                          RubyJavascriptDebuggerIcons.Channel, mnemonicUsed ? -1 : 7));
            mnemonicUsed = true;
          }
        }
      }
    }
    return result;
  }

  @NotNull
  private static List<? extends GotoRelatedItem> getRelatedItemsForChannel(@NotNull RailsChannel channel,
                                                                           StandardRailsPaths paths) {
    // The client root is looked up by URL; a missing or non-directory result gives an empty list.
    String assetChannelPath = paths.getChannelClientsRootURL();
    VirtualFile channelJavascriptDir = VirtualFileManager.getInstance().findFileByUrl(assetChannelPath);
    if (channelJavascriptDir == null || !channelJavascriptDir.isDirectory()) {
      return Collections.emptyList();
    }
    boolean mnemonicUsed = false;
    List<GotoRelatedItem> result = new ArrayList<>();
    for (VirtualFile file : channelJavascriptDir.getChildren()) {
      final String extension = file.getExtension();
      // For example chat.coffee and cable.JS pass, while chat.js.erb has extension erb and is
      // skipped.
      if (!file.isDirectory() && extension != null && ArrayUtil.contains(StringUtil.toLowerCase(extension), CHANNEL_CLIENT_FILE_EXTENSION)) {
        // PSI files are looked up in the project of the channel's Rails app.
        final PsiFile channelClientPsiFile = PsiManager.getInstance(channel.getApp().getProject()).findFile(file);
        if (channelClientPsiFile != null) {
          // Each entry uses the client file's own icon.
          result.add(new RailsRelatedFilesProvider.RailsGotoRelatedItem(channelClientPsiFile, RBundle.message("rails.action.cable.channel.client"),
                                                                        channelClientPsiFile.getIcon(0), mnemonicUsed ? -1 : 7));
          mnemonicUsed = true;
        }
      }
    }
    return result;
  }
}
