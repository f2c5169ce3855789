/*
 * Boots the app through the Panel helper and, for each window it returns, prints the window's size
 * and its view tree depth-first. It then draws each window with a non-zero size into an ARGB
 * bitmap and writes that bitmap as a PNG under target. Robolectric's native graphics mode is what
 * makes draw produce real pixels.
 */
package jp.co.velralio.advop.banner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the panel does (mvn test -Dtest=BannerStart): prints each window that it adds
 * with its views, and writes each window as target/window-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerStart {

	@Test
	public void start() throws Exception {
		Panel panel = Panel.boot();
		int n = 0;
		for (View window : panel.windows()) {
			n++;
			System.out.println("window " + n + ": " + window.getWidth() + "x" + window.getHeight());
			print(window, "  ");
			// Bitmap.createBitmap rejects a zero width or height, so such a window is only
			// printed.
			if (window.getWidth() > 0 && window.getHeight() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
				window.draw(new Canvas(bitmap));
				// Numbering starts at 1, so the first window becomes target/window-1.png, and each
				// run overwrites the earlier files.
				File file = new File("target", "window-" + n + ".png");
				try (OutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("  -> " + file);
			}
		}
	}

	/**
	 * Prints one line per view and recurses into children two spaces deeper. Each line shows the
	 * class name, then the resource entry name or a blank when the view has no id, then the
	 * visibility, then quoted text for a TextView.
	 */
	private static void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
		String visibility = v.getVisibility() == View.VISIBLE ? "visible"
				: v.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + " " + id + " " + visibility + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
