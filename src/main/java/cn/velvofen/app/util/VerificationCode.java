/*
 * createCode picks four random digits, stores them in the static code, then draws them on a white
 * 160x60 bitmap with jitter and crosses them with four random lines. Because code is static, every
 * caller shares it, and each createCode call replaces the code that getOriginalCode returns;
 * before the first call it returns null.
 */
package cn.velvofen.app.util;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The captcha of the sign-up form: createCode draws a new random code and keeps it, so that
 * getOriginalCode gives the code of the last picture drawn.
 */
public class VerificationCode {
	private static final int WIDTH = 160;
	private static final int HEIGHT = 60;
	/**
	 * Digits only, 0 to 9 each, so there are 10,000 possible codes.
	 */
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;

	private static final Random random = new Random();
	private static String code;

	public static Bitmap createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(random.nextInt(10));
		}
		code = sb.toString();

		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 60 * 2 / 3 gives a text size of 40 px.
		paint.setTextSize(HEIGHT * 2 / 3);
		paint.setFakeBoldText(true);
		// 160 / 5 = 32, so digit i starts at x = 16 + 32i plus 0 to 15; digit 3 lands between 112
		// and 127, and its baseline between 40 and 54.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			c.drawText(String.valueOf(code.charAt(i)), step / 2 + i * step + random.nextInt(step / 2),
					HEIGHT * 2 / 3 + random.nextInt(HEIGHT / 4), paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public static String getOriginalCode() {
		return code;
	}

	private static int randomColor() {
		// Each channel stays below 160, so digits and lines remain dark against the white ground.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
