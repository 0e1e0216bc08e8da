/*
 * Shows the files of one folder, whose path comes from the fragment arguments, in a three-column
 * staggered grid and forwards selection toggles to a host-set listener. The folder is read
 * straight from disk rather than through a MediaStore query, and every existing non-empty file is
 * kept whatever its type. On API 23 and above, storage and camera permissions are requested first
 * and the grid is built in onRequestPermissionsResult; otherwise onCreateView builds it.
 * refreshAdapter lists the folder again and passes a selection supplied by the host to the
 * adapter.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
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
import norraren.app.futurepia.messenger.adapter.GalleryAdapter2;
import norraren.app.futurepia.messenger.dialog.GalleryMenuDialog;
import norraren.app.futurepia.messenger.listener.StringBoolListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class CameraFolderFragment extends Fragment implements View.OnClickListener, StringBoolListener {
  private View rootView = null;
  
  private RecyclerView recyclerView;
  
  private GalleryAdapter2 adapter;
  
  private StaggeredGridLayoutManager layoutManager;
  
  private int type;
  
  private int maxSelect;
  
  private StringBoolListener listener = null;
  
  private LinkedList<String> imagePaths = new LinkedList<String>();
  
  /**
   * Written to the saved state under camera_path only when it is non-null.
   */
  private String cameraPath = null;
  
  private String folderPath = null;
  
  /**
   * Order follows File.listFiles, which guarantees no sort. A null folderPath, or a path that is
   * not a directory (listFiles then returns null), throws inside the try, so the error is logged
   * and an empty list returned. A failure partway through keeps the paths already added.
   */
  private LinkedList<String> listFilesInFolder() {
    String str;
    LinkedList<String> linkedList = new LinkedList<String>();
    try {
      File[] files = (new File(this.folderPath)).listFiles();
      int i = files.length;
      int j = 0;
      // Walks the array by index and returns once j reaches its length, so an empty folder returns
      // an empty list at once.
      while (true) {
        if (j >= i)
          return linkedList; 
        File file = files[j];
        if (file.exists() && file.length() > 0L)
          linkedList.add(file.getAbsolutePath()); 
        j++;
      } 
    } catch (Exception exception) {
      str = exception.toString();
    } catch (AssertionError assertionError) {
      str = assertionError.toString();
    } 
    LogUtils.logDebug("CameraFragment", str);
    return linkedList;
  }
  
  /**
   * Replaces imagePaths with a fresh listing of the folder.
   */
  private void refreshImagePaths() {
    if (this.imagePaths != null) {
      this.imagePaths.clear();
    } else {
      this.imagePaths = new LinkedList<String>();
    } 
    this.imagePaths = listFilesInFolder();
  }
  
  private void findRecyclerView() {
    this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.rv_gallery);
  }
  
  /**
   * onCreate reads all three of these values back from the arguments.
   */
  public static CameraFolderFragment newInstance(String folderPath, int type, int maxSelect) {
    CameraFolderFragment cameraFolderFragment = new CameraFolderFragment();
    Bundle bundle = new Bundle();
    bundle.putString("GALLERY_TEMP_FOLDER_PATH", folderPath);
    bundle.putInt("GALLERY_TYPE", type);
    bundle.putInt("GALLERY_MAX_SELECT", maxSelect);
    cameraFolderFragment.setArguments(bundle);
    return cameraFolderFragment;
  }
  
  /**
   * Must follow findRecyclerView. Uses vertical orientation with three spans, and gap strategy 2
   * moves items between spans.
   */
  private void setupRecycler() {
    Point point = AppUtils.getDialogDisplaySize((AppCompatActivity)getActivity());
    this.adapter = new GalleryAdapter2(point, this.maxSelect, this.type, this, this);
    this.adapter.setHasStableIds(true);
    this.layoutManager = new StaggeredGridLayoutManager(3, 1);
    this.layoutManager.setGapStrategy(2);
    this.recyclerView.setLayoutManager((RecyclerView.LayoutManager)this.layoutManager);
    this.recyclerView.setHasFixedSize(true);
    this.recyclerView.setAdapter((RecyclerView.Adapter)this.adapter);
  }
  
  /**
   * Passes the list even when it is empty, so the adapter is given zero pictures rather than being
   * skipped.
   */
  private void populateAdapter() {
    if (this.imagePaths != null)
      this.adapter.setPictures(this.imagePaths); 
  }
  
  public void onMediaEvent(GalleryMenuDialog.ItemSelectListener itemSelectListener) {}
  
  private void onSetupHook() {}
  
  @TargetApi(23)
  protected void requestStoragePermissions() {
    // Request code 200 is the one onRequestPermissionsResult checks.
    requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA" }, 200);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.rootView = inflater.inflate(R.layout.activity_gallery_new, container, false);
    if (needsRuntimePermission()) {
      requestStoragePermissions();
    } else {
      findRecyclerView();
      refreshImagePaths();
      setupRecycler();
      onSetupHook();
      populateAdapter();
    } 
    return this.rootView;
  }
  
  @Override
  public void onClick(View view) {}
  
  public void setListener(StringBoolListener listener) { this.listener = listener; }
  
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
      // Stays null when the key is absent, and the listing then comes back empty.
      this.folderPath = getArguments().getString("GALLERY_TEMP_FOLDER_PATH");
      this.type = getArguments().getInt("GALLERY_TYPE", 1);
      this.maxSelect = getArguments().getInt("GALLERY_MAX_SELECT", 1);
    } 
  }
  
  @Override
  public void onDestroy() {
    // After this, refreshAdapter returns early.
    this.recyclerView = null;
    this.adapter = null;
    this.layoutManager = null;
    super.onDestroy();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty grantResults array holds no denied entry, so it passes this check and the grid is
    // built; other request codes also build it.
    if (requestCode == 200) {
      for (int result : grantResults) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (result != 0) {
          AppUtils.showToast(getActivity(), getResources().getString(R.string.gallery_not_permission));
          getActivity().finish();
          return;
        } 
      } 
    } 
    // Same order as in onCreateView; each step reads the field the step before it set.
    findRecyclerView();
    refreshImagePaths();
    setupRecycler();
    onSetupHook();
    populateAdapter();
  }
  
  @Override
  public void onResume() { super.onResume(); }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.cameraPath != null) {
      LogUtils.logInfo("CameraFragment", "onSaveInstanceState : " + this.cameraPath);
      outState.putString("camera_path", this.cameraPath);
    } 
  }
  
  /**
   * Lists the folder again from disk instead of reusing imagePaths, so files added since the build
   * appear. It then passes the host's selected list and path to the adapter. Does nothing before
   * the grid exists or after onDestroy.
   */
  public void refreshAdapter(LinkedList<String> selectedList, String path) {
    if (this.adapter == null)
      return; 
    this.adapter.setPictures(listFilesInFolder());
    this.adapter.setSelection(selectedList, path);
  }
  
  /**
   * setListener must have been called first, since the toggle is forwarded without a null check.
   */
  @Override
  public void onStringBool(String path, boolean selected) { this.listener.onStringBool(path, selected); }
}
