package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import dd.watchdesigner.roadster.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import parseserver.ParseServer;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * What a phone or a watch does by itself and Robolectric doesn't: install, battery, services, the
 * Wear host, and waiting for background threads.
 */
public class Host {
	/** Frames drawn on the surfaces that createEngine gives. */
	static int frames;

	/** The Parse stand-in on the port of the app's server setting. */
	static ParseServer startParse() throws Exception {
		Uri server = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.parse_server));
		// The config path is relative to the working directory the tests run in.
		return new ParseServer(new File("stubs/parseserver/config.json"), server.getPort());
	}

	/** Launches the manifest's launcher activity and runs the service it starts. */
	static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launch intent, so the test follows whatever
		// the manifest declares.
		Activity main = Robolectric.buildActivity(component(launcher, Activity.class), launcher).setup().get();
		// The launched activity must have started a service; if none was started, component throws
		// a NullPointerException.
		Intent service = shadowOf(app).getNextStartedService();
		// This passes flags 0 and startId 1.
		Robolectric.buildService(component(service, Service.class), service).create().startCommand(0, 1);
		return (MainActivity) main;
	}

	private static <T> Class<? extends T> component(Intent intent, Class<T> type) throws ClassNotFoundException {
		return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
	}

	/** Creates the manifest's watch face service. */
	static WatchFaceService watchFace() throws Exception {
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), 0).get(0).serviceInfo.name;
		return (WatchFaceService) Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
	}

	/** Creates the service's engine on a surface that draws on canvas, with round or square insets. */
	static CanvasWatchFaceService.Engine createEngine(WatchFaceService service, final Canvas canvas, boolean round) {
		final Rect frame = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		// Only lockCanvas and getSurfaceFrame are answered, and every other call returns null.
		// That is fine for void or object results, but a method returning a primitive would throw.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						switch (method.getName()) {
							case "lockCanvas":
								// Each lockCanvas call is one drawn frame.
								frames++;
								return canvas;
							case "getSurfaceFrame":
								return frame;
							default:
								return null;
						}
					}
				});
		CanvasWatchFaceService.Engine engine = service.onCreateEngine();
		engine.onCreate(holder);
		// Insets come after onCreate so the engine learns the shape it runs on.
		engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
		return engine;
	}

	/** Runs what is due on the main looper until the condition holds; fails after 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time. Each pass runs due main-looper tasks, and the sleep
		// gives background threads time to post more.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
