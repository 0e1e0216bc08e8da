/*
 * Checks the picture gallery against a MediaStoreImages provider registered under MediaStore's
 * authority, so the app's image queries reach it. photo writes the PNG bytes into the app's cache
 * directory and appends the path to the static list the provider reads. emptyMediaStore clears
 * that list and registers a fresh provider, so it must run before any photo call. The test opens
 * the gallery with the chat's extras, then grants the storage and camera permissions and replays
 * the permission callback. It lays out the grid so its rows bind, picks the newest photo, confirms
 * the pick and checks the returned path list.
 */
package norraren.app.futurepia.messenger.activity.common;

import static org.junit.Assert.assertEquals;
import static norraren.app.futurepia.messenger.Accounts.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norraren.app.futurepia.messenger.R;

/** The picture gallery as the chat's photo button opens it: the device's MediaStore images, one picked. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * Decoded once for the class; the same bytes go into every photo file.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

	/** The device's media provider, standing in here: its image table holds the files the test put there, in one "Camera" album. */
	public static class MediaStoreImages extends ContentProvider {
		/**
		 * Static so the test's helpers and the provider instance Robolectric creates read the same
		 * list. The order of adding is the order of age, and the last added is the newest.
		 */
		static final List<String> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(projection);
			// An empty cursor is returned for URIs outside the image table, and also when
			// selection args are given but none of them is "Camera". Null args pass through and
			// get every file.
			if (!uri.getPath().contains("/images/") || (args != null && !Arrays.asList(args).contains("Camera"))) {
				return rows;
			}
			// Ids run from files.size() down to 1, so the last added file gets the highest id and
			// comes first. With beach added before snow, the rows are snow with id 2, then beach
			// with id 1.
			for (int id = files.size(); id > 0; id--) { // newest first, as every caller asks
				List<Object> row = new ArrayList<>();
				for (String column : projection) {
					// Each projection column is filled in order: the file path for DATA, "Camera"
					// for the bucket name, and the row's id for any other column. A projection
					// that asks for the id under another name still gets the id.
					row.add(column.equals(MediaStore.MediaColumns.DATA) ? files.get(id - 1) : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : (Object) id);
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's media provider with no photos yet. */
	static void emptyMediaStore() {
		MediaStoreImages.files.clear();
		// Registering under MediaStore.AUTHORITY sends the app's media queries to MediaStoreImages
		// instead of Robolectric's default provider.
		Robolectric.buildContentProvider(MediaStoreImages.class).create(MediaStore.AUTHORITY);
	}

	static String photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Files.write replaces any existing file with the same name. A second photo call with that
		// name would still append its path again.
		Files.write(file.toPath(), PNG);
		MediaStoreImages.files.add(file.getPath());
		return file.getPath();
	}

	@Test
	public void theGalleryShowsTheMediaStoreImagesAndReturnsThePickedOne() throws Exception {
		emptyMediaStore();
		String beach = photo("beach.png");
		String snow = photo("snow.png");

		Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class) // as ChatFragment.openGallery sends it
				.putExtra("GALLERY_NAME", "All Photos").putExtra("GALLERY_MAX_SELECT", 10).putExtra("GALLERY_TYPE", 2);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// The callback is called directly to replay the user's answer to the permission request.
		// Granting the permissions on the application first makes permission checks agree with
		// that answer.
		gallery.onRequestPermissionsResult(200, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

		RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
		assertEquals(3, grid.getAdapter().getItemCount()); // the camera cell, then the two photos
		// An exact 1080 by 1920 measure and layout make the RecyclerView bind its visible rows.
		// Without them, findViewHolderForAdapterPosition finds no holder.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		// Position 1 is the first photo after the camera cell, which by the provider's
		// newest-first order is snow.
		View newest = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_picture);
		await(() -> shadowOf(newest).getOnClickListener() != null); // a photo can be picked once it has loaded
		newest.performClick();
		// The check button confirms the selection, and the gallery then returns the chosen paths
		// under the GALLERY extra.
		gallery.findViewById(R.id.btn_check).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals(Arrays.asList(snow), shadowOf(gallery).getResultIntent().getStringArrayListExtra("GALLERY"));
	}
}
