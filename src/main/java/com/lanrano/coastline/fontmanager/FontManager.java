package com.lanrano.coastline.fontmanager;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.TreeMap;

/**
 * Finds the fonts that the system offers and the editor's default text size
 */
public class FontManager {

    /**
     * Fonts of the system font folder ("fonts" under the system root, /system/fonts)
     * @return sorted map of font name (file name without extension) to the font file's path
     */
    public static TreeMap<String, String> enumerateFonts() {
        TreeMap<String, String> fonts = new TreeMap<>();
        File[] files = new File(Environment.getRootDirectory(), "fonts").listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String lower = name.toLowerCase();
                if (file.isFile() && (lower.endsWith(".ttf") || lower.endsWith(".otf"))) {
                    fonts.put(name.substring(0, name.length() - 4), file.getAbsolutePath());
                }
            }
        }
        return fonts;
    }

    /**
     * Text size of an EditText in the context's theme, as the editor shows it with no size set
     * @return size in sp
     */
    public static int getDefaultFontSize(Context context) {
        float size = new EditText(context).getTextSize();
        return Math.round(size / context.getResources().getDisplayMetrics().scaledDensity);
    }
}
