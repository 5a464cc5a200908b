// Stand-in for the Copyright plug-in: com.maddyhome.idea.copyright.options.LanguageOptions.
package com.maddyhome.idea.copyright.options;

public class LanguageOptions {
}
