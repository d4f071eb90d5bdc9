package dd.watchdesigner;

import android.content.Context;

import dd.watchdesigner.watchdata.WatchData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Face files: shipped in assets/faces, copied into the app's files and read into WatchData.
 */
public class ClockWidgetUtil {
	private static final String FACES = "faces";

	public static File getCurrentDir(Context context) {
		return new File(context.getFilesDir(), FACES);
	}

	/**
	 * Copies every shipped face into dir and returns the copies sorted by name, so that a saved
	 * index keeps pointing at the same face.
	 */
	public static ArrayList<File> copyAssets(Context context, File dir) {
		ArrayList<File> files = new ArrayList<File>();
		try {
			String[] names = context.getAssets().list(FACES);
			Arrays.sort(names);
			// The result of mkdirs is not checked. If the directory can't be made, the copy below
			// fails with an IOException.
			dir.mkdirs();
			for (String name : names) {
				File file = new File(dir, name);
				InputStream in = context.getAssets().open(FACES + "/" + name);
				try {
					// REPLACE_EXISTING overwrites earlier copies, so every call resets these files
					// to the shipped contents.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					in.close();
				}
				files.add(file);
			}
		} catch (IOException e) {
			// One failed file aborts the whole copy. Files copied before it stay in dir.
			throw new IllegalStateException("Can't copy the faces to " + dir, e);
		}
		return files;
	}

	public static WatchData getWidgetData(Context context, File file) {
		try {
			// The file is decoded as UTF-8. Malformed JSON, or a face without options or objects
			// arrays, ends in an IllegalStateException.
			return new WatchData(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("Can't read the face " + file, e);
		}
	}
}
