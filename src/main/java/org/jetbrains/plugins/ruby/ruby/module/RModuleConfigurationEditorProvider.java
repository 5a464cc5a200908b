/*
 * Supplies the module settings tabs for Ruby modules. For a module that RModuleUtil reports as
 * Ruby, it returns a gems editor, a content-roots editor and a load-path editor, in that order;
 * any other module gets no editors. The content-roots editor accepts the Ruby-specific source root
 * kinds plus the standard Java source, test source, resource and test resource kinds.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.roots.ui.configuration.CommonContentEntriesEditor;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationEditorProvider;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.module.ui.gems.GemsEditor;
import org.jetbrains.plugins.ruby.ruby.module.ui.loadPath.RLoadPathChooser;
import org.jetbrains.plugins.ruby.settings.RubyModuleSourceRootEditProvider;

class RModuleConfigurationEditorProvider implements ModuleConfigurationEditorProvider {
  @Override
  public ModuleConfigurationEditor[] createEditors(final ModuleConfigurationState state) {
    Module module = state.getRootModel().getModule();
    if (!RModuleUtil.getInstance().isRubyModule(module)){
      // Non-Ruby modules get the shared empty array, so no Ruby tabs appear for them.
      return ModuleConfigurationEditor.EMPTY;
    }

    // The order of the adds below is the order of the returned tabs.
    final List<ModuleConfigurationEditor> editors = new ArrayList<ModuleConfigurationEditor>();

    editors.add(GemsEditor.createModuleContentRootsEditor(state));

    editors.add(new RCommonContentEntriesEditor(module.getName(), state));

    editors.add(RLoadPathChooser.createModuleConfigurationEditor(state));

    // Passing the empty array lets toArray allocate a result sized from the list, here three
    // editors.
    return editors.toArray(ModuleConfigurationEditor.EMPTY);
  }

  /**
   * A content-roots editor whose allowed root types are the Ruby-specific roots merged with four
   * Java root types, with the Ruby ones first in the merged array.
   */
  static class RCommonContentEntriesEditor extends CommonContentEntriesEditor {
    RCommonContentEntriesEditor(final String moduleName, final ModuleConfigurationState state) {
      super(moduleName, state,
            ArrayUtil.mergeArrays(RubyModuleSourceRootEditProvider.getRubySpecificSourceRoots(),
                                  new JpsModuleSourceRootType[]{JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE,
                                    JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE})
            );
    }
  }
}
