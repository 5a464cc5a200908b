/*
 * Writes settings into JDOM elements and reads them back as name/value pairs. Each option becomes
 * a child element named after a serialization id, getID by default, carrying NAME and VALUE
 * attributes, and the settings version is stored as one more option under SETTINGS_VERSION.
 * Reading collects the children with that id into a map. A separate pair of static methods stores
 * a string list as numbered attributes on a single element.
 */
package org.jetbrains.plugins.ruby.settings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SettingsExternalizer {
    @NonNls public static final String NAME = "NAME";
    @NonNls public static final String VALUE = "VALUE";
    @NonNls public static final String SETTINGS_VERSION_KEY = "SETTINGS_VERSION";

    @NotNull
    public abstract String getID();

    /**
     * The version is an ordinary option, so buildOptionsByElement returns it under the
     * SETTINGS_VERSION key along with the other options.
     */
    protected void writeCurrentVersion(@NotNull final Element elem, @NotNull final String currentSettingsVersion) {
        writeOption(SETTINGS_VERSION_KEY, currentSettingsVersion, elem);
    }

    protected static Map<String, String> buildOptionsByElement(@NotNull final Element elem, @NotNull String serializationId) {
        return buildOptionsByName(elem.getChildren(serializationId));
    }

    protected Map<String, String> buildOptionsByElement(@NotNull final Element elem) {
        return buildOptionsByElement(elem, getID());
    }

    /**
     * Entries are put into a HashMap, so if two children share a NAME the later one wins.
     */
    protected static Map<String, String> buildOptionsByName(List<? extends Element> children) {
        final Map<String, String> options = new HashMap<>();
        for (Element elem : children) {
            options.put(elem.getAttribute(NAME).getValue(), elem.getAttribute(VALUE).getValue());
        }

        return options;
    }

    @NotNull
    protected String getAttributeFromElement(@NotNull final String key, @NotNull final Element element) {
        final Attribute attr = element.getAttribute(key);
        // Returns an empty string for a missing attribute, so callers cannot tell "absent" from
        // "stored as empty".
        return attr != null ? attr.getValue() : "";
    }

    protected void storeAttributeInElement(@NotNull final String key,
                                           @Nullable final String value,
                                           @NotNull final Element element) {
        element.setAttribute(key, value != null ? value : "");
    }

    public void writeOption(@Nullable final String name, @Nullable final String value, @NotNull final Element elem) {
        writeOption(name, value, elem, getID());
    }

    /**
     * Null name or value is written as an empty string. For example, writeOption("tabs", null, e,
     * "opt") appends a child opt element with NAME="tabs" and VALUE="".
     */
    public static void writeOption(@Nullable final String name,
                                   @Nullable final String value,
                                   @NotNull final Element elem,
                                   @NotNull String serializationId) {
        final Element option = new Element(serializationId);
        option.setAttribute(NAME, name == null ? "" : name);
        option.setAttribute(VALUE, value == null ? "" : value);
        elem.addContent(option);

    }

    /**
     * Writes the count and then one attribute per item. For example, ["a", "b"] becomes
     * number="2", string0="a", string1="b".
     */
    public static void getState(@NotNull Element element, List<String> list) {
        int size = list.size();
        element.setAttribute("number", String.valueOf(size));
        for (int i = 0; i < size; i++) {
            element.setAttribute("string" + i, list.get(i));
        }
    }

    public static void loadState(@Nullable Element element, List<? super String> list) {
        // The list is cleared before anything else, so a null element or a missing "number"
        // attribute leaves it empty.
        list.clear();
        if (element == null) return;
        try {
            Integer number = Integer.valueOf(element.getAttributeValue("number"));
            for (int i = 0; i < number.intValue(); i++) {
                list.add(element.getAttributeValue("string" + i));
            }
        } catch (Exception e) {
            // malformed state: keep whatever was read so far
        }
    }
}
