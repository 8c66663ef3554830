/*
 * Loads five DIN faces from assets/fonts on each construction and maps a font index to one of
 * them: 0 regular, 1 bold, 2 medium, 3 light, 4 sans. Any other index, negative ones included,
 * falls back to regular. The static instance is the single copy that the font views create on
 * first use and then share.
 */
package com.valvavo.android.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontLoader {
    public static FontLoader instance;

    public Typeface bold;
    public Typeface regular;
    public Typeface light;
    public Typeface medium;
    public Typeface sans;

    public FontLoader(Context context) {
        AssetManager am = context.getAssets();
        bold = Typeface.createFromAsset(am, "fonts/" + "DIN-" + "Bold.otf");
        regular = Typeface.createFromAsset(am, "fonts/" + "DIN-" + "Regular.otf");
        light = Typeface.createFromAsset(am, "fonts/" + "DIN-" + "Light.otf");
        medium = Typeface.createFromAsset(am, "fonts/" + "DIN-" + "Medium.otf");
        sans = Typeface.createFromAsset(am, "fonts/" + "DIN-" + "Sans.otf");
    }

    public Typeface getTypeface(int index) {
        switch (index) {
            case 0:
                return regular;
            case 1:
                return bold;
            case 2:
                return medium;
            case 3:
                return light;
            case 4:
                return sans;
            default:
                return regular;
        }
    }
}
