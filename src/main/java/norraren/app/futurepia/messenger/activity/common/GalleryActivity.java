/*
 * Full-screen picker that lists either device images or mp4 videos, chosen by the type extra, in a
 * three-column staggered grid and returns the chosen paths to the caller as a GALLERY string list.
 * The intent extras are read and the toolbar titled before anything else, while the grid waits for
 * the permission result on API 23 and above. The check button returns the adapter's selection
 * together with the caller's target position. The img_picture click instead launches the camera
 * through AppUtils and keeps the returned file path in cameraPath; a successful result for codes 3
 * or 10 then returns just that path. cameraPath is written to and restored from the saved instance
 * state so it outlasts recreation.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.GalleryAdapter;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener
{
	private Context context = null;
	private Toolbar toolbar = null;
	private RecyclerView recyclerView;
	private GalleryAdapter adapter;
	private StaggeredGridLayoutManager layoutManager;
	private LinearLayout emptyView;

	/**
	 * -1 when the caller gave none; it is echoed back in the result.
	 */
	private int targetImagePosition = -1;

	private String galleryName = "";
	private ArrayList<String> imagePaths = new ArrayList<>();
	private int type;
	private int maxSelect;

	private String cameraPath;

	/**
	 * With no extras, the defaults stay: an empty name, type and maxSelect at 0, and position -1.
	 * With extras present, a missing type or max-select becomes 1 and a missing name becomes null.
	 */
	private void readIntentExtras()
	{
		if(getIntent().getExtras() == null)
		{
			return;
		}

		galleryName = getIntent().getStringExtra("GALLERY_NAME");
		type = getIntent().getIntExtra("GALLERY_TYPE", 1);
		maxSelect = getIntent().getIntExtra("GALLERY_MAX_SELECT", 1);
		targetImagePosition = getIntent().getIntExtra("GALLERY_TARGET_IMAGE_VIEW_POSITION", -1);
	}

	/**
	 * Scans every image row, newest _id first, and keeps paths to existing non-empty files.
	 * imagePaths gets a new list before the loop, so an exception partway through leaves the paths
	 * gathered so far, and a null cursor leaves the list empty.
	 */
	private void loadImages()
	{
		String []projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID};
		ContentResolver contentResolver = getContentResolver();
		Cursor imagecursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id" + " DESC");
		imagePaths = new ArrayList<>();
		String filepath = "";

		try
		{
			while(imagecursor.moveToNext())
			{
				filepath = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.MediaColumns.DATA));

				File image = new File(filepath);

				if(image.exists() && image.length() > 0)
				{
					imagePaths.add(filepath);
				}
			}

			imagecursor.close();
		}
		catch(Exception e)
		{
			LogUtils.logDebug("GalleryFolderPictureActivity", e.toString());
		}
		catch(AssertionError e)
		{
			LogUtils.logDebug("GalleryFolderPictureActivity", e.toString());
		}
	}

	/**
	 * The same scan over the video table, additionally keeping only paths whose extension
	 * AppUtils.getFileExtension reports as exactly mp4. The image table's _ID constant names the
	 * same _id column.
	 */
	private void loadVideos()
	{
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.Images.Media._ID };
		ContentResolver contentResolver = getContentResolver();
		Cursor imageCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id" + " DESC");
		imagePaths = new ArrayList<>();
		String filePath = "";

		try
		{
			while (imageCursor.moveToNext())
			{
				filePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				String fileExt = AppUtils.getFileExtension(filePath);

				if (fileExt.equals("mp4"))
				{
					File image = new File(filePath);

					if(image.exists() && image.length() > 0)
					{
						imagePaths.add(filePath);
					}
				}
			}

			imageCursor.close();
		}
		catch(Exception e)
		{
			LogUtils.logDebug("GalleryFolderPictureActivity", e.toString());
		}
		catch(AssertionError e)
		{
			LogUtils.logDebug("GalleryFolderPictureActivity", e.toString());
		}
	}

	/**
	 * onActivityResult later returns the path stored here.
	 */
	private void startCamera()
	{
		cameraPath = AppUtils.openCamera(this);

		LogUtils.logDebug("GalleryFolderPictureActivity", "takeCameraPath = " + cameraPath);
	}

	/**
	 * Type 2 loads images. Types 6 and 9 load videos and show the empty view instead of the grid
	 * when none are found. Any other type gets an empty list with no visibility change. Must run
	 * after setContentView, because it looks up views.
	 */
	private void setupRecyclerView()
	{
		imagePaths = new ArrayList<>();
		recyclerView = (RecyclerView)findViewById(R.id.rv_gallery);
		emptyView = (LinearLayout)findViewById(R.id.linear_empty);

		if(type == 2)
		{
			loadImages();
		}
		else if(type == 6 || type == 9)
		{
			loadVideos();

			if(imagePaths.size() == 0)
			{
				recyclerView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				recyclerView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}

		Point point = AppUtils.getDialogDisplaySize(this);

		// The adapter is given the list object that the load above assigned to imagePaths.
		adapter = new GalleryAdapter(imagePaths, point, maxSelect, type, this);
		adapter.setHasStableIds(true);

		layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Uses adapter, so it works only once setupRecyclerView has run. An empty selection still
	 * returns RESULT_OK with an empty list.
	 */
	private void returnSelection()
	{
		ArrayList<String> selectionList = adapter.getSelectedPaths();

		LogUtils.logDebug("GalleryFolderPictureActivity", "size11 = " + selectionList.size());

		Intent returnIntent = new Intent();

		returnIntent.putExtra("GALLERY", selectionList);
		returnIntent.putExtra("TARGET_IMAGE_VIEW_POSITION", targetImagePosition);

		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private void setupToolbar()
	{
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, which shows the custom view set on the next line.
		getSupportActionBar().setDisplayOptions(16);
		getSupportActionBar().setCustomView(R.layout.toolbar_layout_check_button);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		//Stretch
		View centerView = getSupportActionBar().getCustomView();

		ViewGroup.LayoutParams params = centerView.getLayoutParams();
		// MATCH_PARENT in both directions makes the custom view span the whole toolbar.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		centerView.setLayoutParams(params);
		TextView title = (TextView)toolbar.findViewById(R.id.title);

		this.findViewById(R.id.back).setOnClickListener(this);
		this.findViewById(R.id.btn_check).setOnClickListener(this);

		title.setText(galleryName);
	}

	@TargetApi(Build.VERSION_CODES.M)
	protected void requestStoragePermissions()
	{
		requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 200);
	}

	protected boolean needsRuntimePermission()
	{
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
	}

	/**
	 * Only RESULT_OK with request code 3 or 10 is handled. The stored camera path is passed to
	 * AppUtils.scanMediaFile and returned as a one-item list, or an empty list goes back when
	 * cameraPath is null or empty. Any other result leaves the activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.applyLanguageSetting(this);
		AppUtils.refreshIfNeeded(context, requestCode);
		if((resultCode == RESULT_OK) && ((requestCode == 3) || (requestCode == 10)))
		{
			ArrayList<String> selectionList = new ArrayList<>();

			if((cameraPath != null) && (cameraPath.isEmpty() == false))
			{
				selectionList.add(cameraPath);
				AppUtils.scanMediaFile(this, cameraPath);
			}

			Intent returnIntent = new Intent();

			returnIntent.putExtra("GALLERY", selectionList);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.btn_check:
			returnSelection();
			break;
		case R.id.img_picture:
			startCamera();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery);

		context = this;

		readIntentExtras();
		setupToolbar();

		// Below API 23 the grid is built at once; otherwise onRequestPermissionsResult builds it.
		if(needsRuntimePermission())
		{
			requestStoragePermissions();
		}
		else
		{
			setupRecyclerView();
		}
	}

	@Override
	protected void onDestroy()
	{
		context = null;
		toolbar = null;
		galleryName = null;
		recyclerView = null;
		adapter = null;
		layoutManager = null;

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// A denied entry shows a toast and closes the picker. An empty grantResults array, or any
		// other request code, reaches setupRecyclerView.
		if(requestCode == 200)
		{
			for(int result : grantResults)
			{
				if(result != PackageManager.PERMISSION_GRANTED)
				{
					AppUtils.showToast(context, context.getResources().getString(R.string.gallery_not_permission));

					finish();

					return;
				}
			}
		}

		setupRecyclerView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Fills cameraPath only while it is still null, so a value already set in this instance is
		// kept.
		if(cameraPath == null)
		{
			cameraPath = savedInstanceState.getString("camera_path");
			LogUtils.logInfo("GalleryFolderPictureActivity", "onRestoreInstanceState : " + cameraPath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		LogUtils.logInfo("GalleryFolderPictureActivity", "onSaveInstanceState : " + cameraPath);
		// Saved even when null, in which case the restore reads back null.
		outState.putString("camera_path", cameraPath);
	}
}
