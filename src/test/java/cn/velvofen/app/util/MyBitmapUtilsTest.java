/*
 * Decodes the album's test photo by path through MyBitmapUtils.decodeFileDescriptor with
 * UNCONSTRAINED. It runs under Robolectric's native graphics, so real pixels are decoded, and
 * checks that the result is 8 by 6 pixels.
 */
package cn.velvofen.app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.velvofen.app.Album;

/** Photos read from the device's files, decoded as a device does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyBitmapUtilsTest {

	@Test
	public void photoFileIsDecodedThroughItsDescriptor() throws Exception {
		Bitmap photo = MyBitmapUtils.decodeFileDescriptor(Album.photo("photo.png").getPath(),
				MyBitmapUtils.UNCONSTRAINED);
		assertEquals(8, photo.getWidth());
		assertEquals(6, photo.getHeight());
	}
}
