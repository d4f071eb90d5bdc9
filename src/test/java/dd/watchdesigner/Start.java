package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import parseserver.ParseServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in Robolectric as a phone and its watch would: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ParseServer parse = Host.startParse();
		try {
			// The decor view is drawn at the size the activity's setup laid out.
			View screen = Host.launch().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			System.out.println("Main screen: " + save(bitmap, "roadster-main"));

			// The face is drawn on a 400x400 bitmap with round insets.
			Bitmap face = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
			CanvasWatchFaceService.Engine engine = Host.createEngine(Host.watchFace(), new Canvas(face), true);
			engine.onVisibilityChanged(true);
			// The sleep lets background threads run before their posted work is handled on the
			// main looper.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			// invalidate draws one frame into the face bitmap.
			engine.invalidate();
			System.out.println("Watch face: " + save(face, "roadster-face"));
			// The ambient image is saved straight after the mode change, with no invalidate.
			engine.onAmbientModeChanged(true);
			System.out.println("Watch face, ambient: " + save(face, "roadster-face-ambient"));
		} finally {
			parse.stop();
		}
	}

	private static String save(Bitmap bitmap, String name) throws IOException {
		// The target directory must already exist.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}
}
