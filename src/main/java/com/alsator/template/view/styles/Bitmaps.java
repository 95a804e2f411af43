package com.alsator.template.view.styles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alsator.template.view.controls.CustomView;

import java.io.File;

public final class Bitmaps
{
    /**
     * Calculates the highest image sample size (power of 2) which does not exceed maxWidth and maxHeight.
     * @param width The width of the original image.
     * @param height The height of the original image.
     * @param maxWidth The maximum allowed width.
     * @param maxHeight The maximum allowed height.
     * @return The maximum image sample size.
     */
    public static int calculateInSampleSize(final int width, final int height, final int maxWidth, final int maxHeight)
    {
        // A result of 1 means no subsampling. It is returned as is when the image already fits
        // both limits.
        int imageSampleSize = 1;

        if (height > maxHeight || width > maxWidth)
        {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubling continues only while both halved dimensions still exceed their limits.
            // Example: 4000x3000 with a 1000x1000 limit gives halves of 2000 and 1500, so the size
            // becomes 2 and the decoded bitmap is 2000x1500.
            while (halfHeight / imageSampleSize > maxHeight && halfWidth / imageSampleSize > maxWidth)
            {
                imageSampleSize *= 2;
            }
        }

        return imageSampleSize;
    }

    /**
     * Returns a bitmap loaded from the file at the requested size. Will load the largest power of 2 which does not exceed width and height (per API).
     * @param file The file to load.
     * @param size The maximum possible size.
     * @return The loaded bitmap.
     */
    public static Bitmap getBitmapFromFile(final File file, final CustomView.Size size)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // will set options.outHeight and options.outWidth and because inJustDecodeBounds is true will return null
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, size.width, size.height);

        // The options object is reused, so bounds-only mode must be cleared here or the second
        // decode would also return no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
