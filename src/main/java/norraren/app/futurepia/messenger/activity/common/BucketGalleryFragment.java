/*
 * Lists device images from the MediaStore, newest first, in a three-column staggered grid, and
 * forwards each item's selection toggle to a listener set by the host. onCreate reads the type and
 * max-select limits from the fragment arguments and later hands them to the adapter. On API 23 and
 * above, onCreateView returns the bare layout while storage and camera permissions are requested,
 * and the grid is built only in onRequestPermissionsResult; on older versions onCreateView builds
 * it directly. Both paths run the same steps in the same order: find the view, query, create the
 * adapter, then fill it, because each step reads the field the one before it set.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.LinkedList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.GalleryPictureAdapter;
import norraren.app.futurepia.messenger.dialog.GalleryMenuDialog;
import norraren.app.futurepia.messenger.listener.StringBoolListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BucketGalleryFragment extends Fragment implements View.OnClickListener, StringBoolListener {
  private View rootView = null;
  
  private RecyclerView recyclerView;
  
  private GalleryPictureAdapter adapter;
  
  private StaggeredGridLayoutManager layoutManager;
  
  private int type;
  
  private int maxSelect;
  
  private StringBoolListener listener = null;
  
  /**
   * Replaced by loadBucket each time the grid is built; it starts empty, so populateAdapter sees
   * zero items before any query has run.
   */
  private LinkedList<String> imagePaths = new LinkedList<String>();
  
  /**
   * Rebuilds imagePaths from the MediaStore. A null name queries every bucket, and null is the
   * only value the build paths here pass.
   */
  private void loadBucket(String bucketName) {
    if (this.imagePaths != null) {
      this.imagePaths.clear();
    } else {
      this.imagePaths = new LinkedList<String>();
    } 
    this.imagePaths = queryBucketImages(bucketName);
  }
  
  /**
   * Returns paths in descending _id order and keeps only files that exist on disk with a non-zero
   * length, so index rows for deleted or empty files are dropped. Any exception or AssertionError
   * during the scan is logged and the paths gathered so far are returned: a failure on the fifth
   * row yields whatever the first four rows kept, and a null cursor lands in the same catch and
   * yields an empty list.
   */
  private LinkedList<String> queryBucketImages(String bucketName) {
    String error;
    LinkedList<String> linkedList = new LinkedList<String>();
    String[] projection = { "_data", "_id" };
    // Restrict to one bucket when a name is given
    String selection = null;
    String[] selectionArgs = null;
    if (bucketName != null) {
      selection = "bucket_display_name == ?";
      selectionArgs = new String[] { bucketName };
    } 
    // Sorting by _id DESC puts the most recently inserted images first.
    Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "_id DESC");
    try {
      while (cursor.moveToNext()) {
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        File file = new File(path);
        if (file.exists() && file.length() > 0L)
          linkedList.add(path); 
      } 
      cursor.close();
      return linkedList;
    } catch (Exception exception) {
      error = exception.toString();
    } catch (AssertionError assertionError) {
      error = assertionError.toString();
    } 
    LogUtils.logDebug("GalleryFragment", error);
    return linkedList;
  }
  
  private void findRecyclerView() {
    this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.rv_gallery);
  }
  
  /**
   * Stores the values in a Bundle so they survive fragment recreation. onCreate reads GALLERY_TYPE
   * and GALLERY_MAX_SELECT back from it.
   */
  public static BucketGalleryFragment newInstance(String galleryName, int type, int maxSelect, int targetPosition) {
    BucketGalleryFragment bucketGalleryFragment = new BucketGalleryFragment();
    Bundle bundle = new Bundle();
    bundle.putString("GALLERY_NAME", galleryName);
    bundle.putInt("GALLERY_TYPE", type);
    bundle.putInt("GALLERY_MAX_SELECT", maxSelect);
    bundle.putInt("GALLERY_TARGET_IMAGE_VIEW_POSITION", targetPosition);
    bucketGalleryFragment.setArguments(bundle);
    return bucketGalleryFragment;
  }
  
  /**
   * Must run after findRecyclerView, since it dereferences recyclerView. This fragment fills both
   * callback parameters of the adapter. Orientation 1 is VERTICAL and gap strategy 2 is
   * GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS, matching the named constants used in GalleryActivity.
   */
  private void setupRecycler() {
    Point point = AppUtils.getDialogDisplaySize((AppCompatActivity)getActivity());
    this.adapter = new GalleryPictureAdapter(point, this.maxSelect, this.type, this, this);
    this.adapter.setHasStableIds(true);
    this.layoutManager = new StaggeredGridLayoutManager(3, 1);
    this.layoutManager.setGapStrategy(2);
    this.recyclerView.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setAdapter((RecyclerView.Adapter)this.adapter);
  }
  
  /**
   * Skips setItems when the query found nothing, so an empty result leaves the adapter as it was
   * constructed.
   */
  private void populateAdapter() {
    if (this.imagePaths != null && this.imagePaths.size() > 0)
      this.adapter.setItems(this.imagePaths); 
  }
  
  public void onMediaEvent(GalleryMenuDialog.ItemSelectListener itemSelectListener) {}
  
  private void onSetupHook() {}
  
  @TargetApi(23)
  protected void requestStoragePermissions() {
    // Request code 200 is the one onRequestPermissionsResult checks before deciding to close or
    // build.
    requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" }, 200);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.activity_gallery_new, container, false);
    if (needsRuntimePermission()) {
      requestStoragePermissions();
    } else {
      findRecyclerView();
      loadBucket(null);
      setupRecycler();
      onSetupHook();
      populateAdapter();
      setAdapterImages(this.imagePaths);
    } 
    return this.rootView;
  }
  
  @Override
  public void onClick(View view) {}
  
  /**
   * Must be set before any item is toggled, because onStringBool forwards to it without a null
   * check.
   */
  public void setListener(StringBoolListener listener) { this.listener = listener; }
  
  /**
   * Callable only once the grid is built, that is, after permissions are granted and before
   * onDestroy, because adapter is null outside that window.
   */
  public void updateAdapterLists(LinkedList<String> items, LinkedList<String> selectedList) {
    this.adapter.setItems(items);
    this.adapter.setSelectedList(selectedList);
  }
  
  private void setAdapterImages(LinkedList<String> images) { this.adapter.clearSelection(images); }
  
  /**
   * True from API 23, where these permissions are granted at run time rather than at install.
   */
  protected boolean needsRuntimePermission() {
    boolean bool;
    if (Build.VERSION.SDK_INT > 22) {
      bool = true;
    } else {
      bool = false;
    } 
    return bool;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Both values fall back to 1 when the key is missing.
      this.type = getArguments().getInt("GALLERY_TYPE", 1);
      this.maxSelect = getArguments().getInt("GALLERY_MAX_SELECT", 1);
    } 
  }
  
  @Override
  public void onDestroy() {
    // After this, updateAdapter returns early because adapter is null.
    this.recyclerView = null;
    this.adapter = null;
    this.layoutManager = null;
    super.onDestroy();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // A denied permission closes the host activity, and an empty result array (an interrupted
    // request) builds nothing. Other request codes fall through and build the grid.
    if (requestCode == 200) {
      if (grantResults.length == 0)
        return;
      for (int result : grantResults) {
        // 0 is PackageManager.PERMISSION_GRANTED; the first non-zero entry ends the loop.
        if (result != 0) {
          AppUtils.showToast(getActivity(), getResources().getString(R.string.gallery_not_permission));
          getActivity().finish();
          return;
        } 
      } 
    } 
    // Same build order as the direct path in onCreateView.
    findRecyclerView();
    loadBucket(null);
    setupRecycler();
    onSetupHook();
    populateAdapter();
    setAdapterImages(this.imagePaths);
  }
  
  @Override
  public void onResume() { super.onResume(); }
  
  @Override
  public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }
  
  /**
   * Returns without effect when the grid has not been built yet or has been torn down.
   */
  public void updateAdapter(LinkedList<String> selectedList, String path) {
    if (this.adapter == null)
      return; 
    this.adapter.setSelectedWithCurrent(selectedList, path);
  }
  
  /**
   * Relays the adapter's toggle unchanged to the host listener.
   */
  @Override
  public void onStringBool(String path, boolean selected) { this.listener.onStringBool(path, selected); }
}
