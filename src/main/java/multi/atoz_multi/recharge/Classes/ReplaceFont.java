/*
 * Loads a font from the assets and stores it by reflection into the static Typeface field with the
 * given name. This changes that default face for every later view in the process. If the field is
 * missing or cannot be set, only a warning is logged.
 */
package multi.atoz_multi.recharge.Classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Swaps one of Typeface's default faces (such as "SERIF") for a font from the assets, so every
 * view that uses that default face draws with the app's font.
 */
public class ReplaceFont {

    public static void ReplaceDefaultFont(Context context, String nameOfFontBeingReplaced, String nameOfFontInAsset) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), nameOfFontInAsset);
        try {
            Field field = Typeface.class.getDeclaredField(nameOfFontBeingReplaced);
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, customFont);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w("ReplaceFont", "can't replace " + nameOfFontBeingReplaced, e);
        }
    }
}
