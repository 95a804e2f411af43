package com.alsator.template.view.styles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The styles used throughout the app.
 */
public final class Styles
{
    /**
     * This must stay declared above the font fields. Static fields initialize in textual order,
     * and createFont would find this map null otherwise.
     */
    private static HashMap<String, HashMap<Integer, Typeface>> _fonts = new HashMap<>();

    public static final Typeface fontDefault = createFont("Helvetica", Typeface.NORMAL);
    public static final Typeface fontMedium = createFont("Helvetica", Typeface.NORMAL);
    public static final Typeface fontBold = createFont("Helvetica", Typeface.BOLD);
    /**
     * These sizes stay 0 until initialize is called.
     */
    public static float    fontSizeDefault;
    public static float    fontSizeBig;
    public static int      marginDefault;
    public static int      marginBig;
    public static int      cornerRadiusDefault;

    public static final int colorBlack = 0xFF000000;
    public static final int colorRed = Color.argb(255, 207, 21, 24);
    public static final int colorGray = Color.argb(255, 120, 120, 120);
    public static final int colorTextDefault = colorBlack;
    public static final int colorTextTitle = 0xFFFFFFFF;

    private static Context _context;

    /**
     * Initializes the styles.
     * @param context The context that the styles should use.
     */
    public static void initialize(final Context context)
    {
        // This must run before any size conversion, since both converters read this context.
        _context = context;

        fontSizeDefault = convertSPToPX(14);
        fontSizeBig = convertSPToPX(18);
        marginDefault = convertDPToPX(10);
        marginBig = marginDefault * 2;
        cornerRadiusDefault = 0;
    }

    /**
     * Creates a new font.
     * @param fontFamily The font family of the new font.
     * @param style The typeface style.
     * @return The cached font for the family and style.
     */
    public static Typeface createFont(final String fontFamily, final Integer style)
    {
        if (_fonts.containsKey(fontFamily) == false)
        {
            _fonts.put(fontFamily, new HashMap<Integer, Typeface>());
        }

        HashMap<Integer, Typeface> fontStyles = _fonts.get(fontFamily);

        if (fontStyles.containsKey(style) == false)
        {
            // Each family and style pair is created once, and later calls return the cached
            // instance.
            fontStyles.put(style, Typeface.create(fontFamily, style));
        }

        return fontStyles.get(style);
    }

    /**
     * Convert SP to PX.
     * @param sp The number of SP to convert.
     * @return The PX value.
     */
    public static float convertSPToPX(final float sp)
    {
        return sp * _context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Convert DP to PX.
     * @param dp The number of DP to convert.
     * @return The PX value.
     */
    public static int convertDPToPX(final float dp)
    {
        final float px = dp * _context.getResources().getDisplayMetrics().density;
        // Rounds up, so 10 dp at density 1.33 gives 14 px rather than 13.
        return (int)Math.ceil(px);
    }
}
