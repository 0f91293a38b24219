/*
 * Runs the launch up to the main menu once, prints the text of every visible view and saves the
 * menu as a PNG. NATIVE graphics mode makes Robolectric draw real pixels, so the bitmap is not
 * blank.
 */
package com.fenmenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: from the launcher to the main menu against the stand-in server, printing what the
 * screens show and writing target/start.png. Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		System.out.println("Server: " + server.root);
		MainActivityMenu menu = startToMenu();
		System.out.println("Screen: " + menu.getClass().getSimpleName());
		View root = menu.getWindow().getDecorView();
		print(root);
		// The decor view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so its children are not printed
		// either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
