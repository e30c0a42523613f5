/*
 * Checks that BitmapCompressor scales a large photo so its longest side is 1280, keeping the
 * aspect ratio. ImageIO writes a 2000 by 1500 JPEG to a temp file, and the file is read back
 * through the app's content resolver. The scale factor is 1280 / 2000 = 0.64, and 1500 × 0.64
 * gives the expected height of 960. NATIVE graphics mode makes Robolectric decode real pixels, so
 * the bitmap carries real dimensions.
 */
package com.seldato.book.account;

import android.graphics.Bitmap;
import android.net.Uri;

import com.seldato.book.utils.BitmapCompressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/** The size rule an album photo goes through before it is uploaded as the avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarRulesTest {

    @Test
    public void aLargeAlbumPhotoEndsWithItsLongestSideAt1280() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Bitmap bitmap = BitmapCompressor.compress(RuntimeEnvironment.getApplication().getContentResolver(), Uri.fromFile(photo));
        assertEquals(1280, bitmap.getWidth());
        assertEquals(960, bitmap.getHeight());
    }
}
