/*
 * Converts a user's editor color scheme derived from Darcula into a new scheme whose name carries
 * a " 2018.2" suffix. A temporary editing scheme is first unwrapped to the scheme behind it, and
 * its parent must be named Darcula. The scheme is serialized with every attribute written out and
 * merged with the bundled old Darcula file by the converter. The result is read into a fresh
 * scheme from the factory, which is re-parented to Darcula. The other methods supply the bundled
 * file and the message shown after import.
 */
package org.jetbrains.plugins.ruby.scheme;

import com.intellij.application.options.colors.ColorSchemeImporter;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.colors.impl.AbstractColorsScheme;
import com.intellij.openapi.editor.colors.impl.DefaultColorsScheme;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.options.SchemeFactory;
import com.intellij.openapi.options.SchemeImportException;
import com.intellij.openapi.options.SchemeImportUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.RubyResourcesUtil;

@Deprecated
@ApiStatus.ScheduledForRemoval(inVersion = "2019.3")
public class RubyDarculaSchemeImporter extends ColorSchemeImporter {

  @Override
  @Nullable
  public EditorColorsScheme importScheme(@NotNull Project project,
                                         @NotNull VirtualFile selectedFile,
                                         @NotNull EditorColorsScheme currentScheme,
                                         @NotNull SchemeFactory<EditorColorsScheme> schemeFactory)
    throws SchemeImportException {

    // Null means no scheme is imported; this also happens when the parent is not an
    // AbstractColorsScheme.
    if(!(currentScheme instanceof AbstractColorsScheme)) return null;
    // The check is made only on the toString prefix; a temporary scheme sits one level above the
    // scheme it edits, so its parent is the real scheme.
    if (currentScheme.toString().startsWith("temporary scheme for")) {
      currentScheme = ((AbstractColorsScheme)currentScheme).getParentScheme();
    }
    final EditorColorsScheme parentScheme = ((AbstractColorsScheme)currentScheme).getParentScheme();
    if (!(parentScheme instanceof AbstractColorsScheme)) return null;
    if (!"Darcula".equals(parentScheme.getName())) {
      throw new SchemeImportException("Selected scheme is not derived from Darcula");
    }

    final String currentSchemeName = currentScheme.getName();

    // This guard stops a converted scheme from being converted again, which would turn "My 2018.2"
    // into "My 2018.2 2018.2".
    if(currentSchemeName.endsWith(" 2018.2")){
      throw new SchemeImportException("Won't transform scheme which ends with ` 2018.2`");
    }

    final Element oldDarculaRoot = SchemeImportUtil.loadSchemeDom(selectedFile);
    final String newName = currentSchemeName + " 2018.2";

    // Temporarily swap the parent so that writeExternal serializes every attribute explicitly
    final DefaultColorsScheme dummyScheme = new MyDefaultColorsScheme();
    ((AbstractColorsScheme)currentScheme).setParent(dummyScheme);
    // The parent is restored right after serializing, so currentScheme ends with its Darcula
    // parent again.
    final Element root = new Element("scheme");
    ((AbstractColorsScheme)currentScheme).writeExternal(root);
    ((AbstractColorsScheme)currentScheme).setParent(parentScheme);

    // The DOM is changed in place: it is renamed to newName and its options are reordered against
    // the old Darcula file.
    RubyDarculaConverter.updateColorScheme(oldDarculaRoot, root, newName);

    final EditorColorsScheme originalScheme = schemeFactory.createNewScheme(newName);
    // The name is set again after reading. The parent is reattached so that attributes the merged
    // DOM leaves undefined fall back to Darcula.
    originalScheme.readExternal(root);
    originalScheme.setName(newName);
    if(originalScheme instanceof  AbstractColorsScheme){
      ((AbstractColorsScheme)originalScheme).setParent(parentScheme);
    }
    return originalScheme;
  }

  /**
   * @return the file the scheme is imported from
   */
  @Nullable
  public VirtualFile getImportFile() {
    // Resolved as a bundled resource; null is allowed by the annotation.
    return RubyResourcesUtil.getResourceFile("/oldScheme/Darcula_2018.2.icls");
  }

  @Nullable
  @Override
  public String getAdditionalImportInfo(@NotNull EditorColorsScheme scheme) {
    return RBundle.message("scheme.old.darcula.imported.message");
  }

  /**
   * The check covers the scheme and at most three ancestors (four passes). It returns false as
   * soon as a level is null or its parent is not an AbstractColorsScheme.
   */
  private static boolean isDerivedFromDarcula(AbstractColorsScheme scheme) {
    for (int i = 0; i < 4; i++) {
      if (scheme == null) return false;
      if ("Darcula".equals(scheme.getName())) return true;
      scheme = ObjectUtils.tryCast(scheme.getParentScheme(), AbstractColorsScheme.class);
    }
    return false;
  }

  /**
   * Every attribute lookup returns one shared empty TextAttributes, whatever the key; the parent
   * swap above relies on this.
   */
  private static class MyDefaultColorsScheme extends DefaultColorsScheme {
    @NotNull
    @Override
    public String getName() {
      return "dummy";
    }

    /**
     * This one instance is returned for every key, so changing it would change the answer for all
     * keys.
     */
    private static final TextAttributes FAKE_ATTR = new TextAttributes();

    @NotNull
    @Override
    public TextAttributes getDirectlyDefinedAttributes(@NotNull TextAttributesKey key) {
      return FAKE_ATTR;
    }

    @NotNull
    @Override
    public TextAttributes getAttributes(@NotNull TextAttributesKey key, boolean useDefaults) {
      return FAKE_ATTR;
    }
  }
}
