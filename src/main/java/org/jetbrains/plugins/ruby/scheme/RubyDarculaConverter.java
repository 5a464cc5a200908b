/*
 * Merges the "option" entries of a scheme's attributes element with those of a reference scheme.
 * The scheme's own options are removed and keyed by name. They are then re-added in the order of
 * the reference scheme's options. Where the scheme has no option of that name, a copy of the
 * reference option fills the gap. Scheme options whose names the reference lacks are appended
 * last. A forced name, when given, is applied before the merge.
 */
package org.jetbrains.plugins.ruby.scheme;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.filter.Filter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyDarculaConverter {

  private RubyDarculaConverter() {
  }

  @NotNull
  public static Element updateColorScheme(@NotNull Element oldDarcula, @NotNull Element schemeDom, @Nullable String forcedName) {
    if (forcedName != null) {
      updateName(schemeDom, forcedName);
    }
    final Element attributes = schemeDom.getChild("attributes");
    if (attributes == null) {
      throw new IllegalArgumentException("No attributes tag");
    }
    // Only option elements are taken out, so other children of the attributes element stay in
    // place; the intersection cast makes the lambda both a Filter and Serializable.
    List<Content> initialOptions = attributes.removeContent((Filter & Serializable) item -> item instanceof Element && "option".equals(((Element)item).getName()));
    final Map<String, Element> initialAttributes = createInitialAttributesMap(initialOptions);
    final Element darculaAttributes = oldDarcula.getChild("attributes");
    assert darculaAttributes != null;

    // The reference scheme decides the order, and the scheme's own value wins for every name both
    // define.
    for (Element darculaOption : (List<Element>)darculaAttributes.getChildren("option")) {
      String darculaOptionName = darculaOption.getAttributeValue("name");
      assert darculaOptionName != null;
      if (initialAttributes.containsKey(darculaOptionName)) {
        // Removing from the map means each scheme option is added at most once, and only options
        // the reference lacks reach the final loop.
        attributes.addContent(initialAttributes.remove(darculaOptionName));
      } else {
        // A jdom element belongs to one parent at a time, so the reference element is copied
        // rather than moved out of the reference tree.
        attributes.addContent((Element)darculaOption.clone());
      }
    }

    // These follow HashMap iteration order, so their original relative order is not kept.
    for (Element attribute : initialAttributes.values()) {
      attributes.addContent(attribute);
    }

    return schemeDom;
  }

  private static void updateName(@NotNull Element schemeDom, @NotNull String forcedName) {
    schemeDom.setAttribute("name", forcedName);
    // For "_@user_Foo" the originalScheme property text becomes "Foo"; only the first matching
    // property is changed, and nothing more happens if none matches.
    if (forcedName.startsWith("_@user_")){
      final Element metaInfo = schemeDom.getChild("metaInfo");
      assert metaInfo != null;
      for (Element property : (List<Element>)metaInfo.getChildren("property")) {
        if ("originalScheme".equals(property.getAttributeValue("name"))) {
          property.setText(forcedName.substring("_@user_".length()));
          return;
        }
      }
    }
  }

  @NotNull
  private static Map<String, Element> createInitialAttributesMap(@NotNull List<Content> attributes) {
    final HashMap<String, Element> result = new HashMap<>();
    for (Iterator<Content> iterator = attributes.iterator(); iterator.hasNext(); ) {
      Element option = (Element)iterator.next();
      String name = option.getAttributeValue("name");
      // The cast relies on the filter having passed only elements; with duplicate names the later
      // option replaces the earlier one.
      result.put(name, option);
    }
    return result;
  }


}
