/*
 * Shows the device's MP4 videos in a three-column grid for picking, and passes the adapter's pick
 * callbacks on to a listener set by the host. newInstance stores the gallery type and pick limit
 * as arguments, and onCreate reads them back. onCreateView then either asks for storage and camera
 * permissions or builds the grid at once; when the permissions are granted,
 * onRequestPermissionsResult runs the same build steps. The host can later push data or selection
 * changes in through setAdapterData and updateSelectedPaths.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.util.LinkedList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.GalleryVideoAdapter;
import norraren.app.futurepia.messenger.dialog.GalleryMenuDialog;
import norraren.app.futurepia.messenger.listener.StringBoolActionListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class VideoGalleryFragment extends Fragment implements View.OnClickListener, StringBoolActionListener {


    ///////////////////////////////////////////////////////
    // member variable of fragment.
    ///////////////////////////////////////////////////////
    private View rootView = null;

    ///////////////////////////////////////////////////////
    // views
    ///////////////////////////////////////////////////////
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    ///////////////////////////////////////////////////////
    // Gallery adapter
    ///////////////////////////////////////////////////////
    private GalleryVideoAdapter adapter;

    /**
     * Stays null until setListener is called; onStringBoolAction passes every callback on to it.
     */
    private StringBoolActionListener listener = null;

    ///////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////
    private int galleryType;
    /**
     * Both values are 1 when the argument bundle lacks the key, and 0 when the fragment was made
     * without arguments at all.
     */
    private int maxSelect;

    /**
     * Holds the paths the grid shows; showVideos hands this list object to the adapter.
     */
    private LinkedList<String> videoPaths = new LinkedList<>();

    public VideoGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStringBoolAction(String val, boolean chk) {
        // Assumes setListener has already been called; otherwise this call has no target.
        listener.onStringBoolAction(val, chk);
    }

    public void onItemSelected(GalleryMenuDialog.ItemSelectListener listener) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Clearing only empties the old list object; the field then points to the new list returned by
     * queryVideos.
     */
    private void loadVideos(String albumName) {

        if (videoPaths != null)
            videoPaths.clear();
        else
            videoPaths = new LinkedList<>();

        videoPaths = queryVideos(albumName);
    }

    /**
     * Reads video paths from the external MediaStore table, newest first, and keeps only rows that
     * end in mp4, still exist on disk and are not empty.
     */
    private LinkedList<String> queryVideos(String albumName) {

        LinkedList<String> videoPaths = new LinkedList<>();

        String[] PROJECTION = new String[]{
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
        };

        String SELECTION = null;
        String[] SELECTION_ARGS = null;

        // A null album selects every video; otherwise the bucket display name must match exactly,
        // passed as a bound argument.
        if (albumName == null)
            SELECTION = null;
        else {
            SELECTION = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " == ?";
            SELECTION_ARGS = new String[]{albumName};
        }

        // Sorting by _ID in descending order lists the most recently added rows first.
        String ORDER_BY = MediaStore.Video.Media._ID + " " + "DESC";
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS, ORDER_BY);

        try {
            while (cursor.moveToNext()) {
                String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String extension = AppUtils.getFileExtension(videoPath);
                // The equals check is case-sensitive, so only a lowercase mp4 extension passes.
                if (!extension.equals("mp4"))
                    continue;

                File file = new File(videoPath);
                if (!file.exists())
                    continue;

                // A file with zero length is skipped, as MediaStore rows can point to files that
                // exist but hold no data.
                if (file.length() > 0) {
                    videoPaths.add(videoPath);
                }
            }

            cursor.close();


        } catch (Exception e) {
            // Any exception, including a null cursor failing on moveToNext, ends the loop; the
            // paths collected so far are still returned.
            LogUtils.logDebug("VideoFragment", e.toString());

        } catch (AssertionError e) {
            LogUtils.logDebug("VideoFragment", e.toString());

        }

        return videoPaths;
    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_gallery);
    }

    /**
     * The bundle keys must match the ones onCreate reads.
     */
    public static VideoGalleryFragment newInstance(int gallery_type, int maxSelect) {
        VideoGalleryFragment fragment = new VideoGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("GALLERY_TYPE", gallery_type);
        args.putInt("GALLERY_MAX_SELECT", maxSelect);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps only entries whose extension is mp4, working on the same list object so that any
     * reference to videoPaths sees the result.
     */
    private void filterMp4() {
        if (videoPaths != null && videoPaths.size() > 0) {
            LinkedList<String> temp = new LinkedList<>();
            for (String value : videoPaths) {
                String extension = AppUtils.getFileExtension(value);
                if (extension.equals("mp4")) {
                    temp.add(value);
                }
            }

            // Clearing and refilling keeps the list's identity instead of swapping in temp.
            videoPaths.clear();
            videoPaths.addAll(temp);


        }
    }

    /**
     * Needs findViews to have run first, because it sets up the recyclerView field; the fragment
     * is passed as both callback targets.
     */
    private void setupRecyclerView() {

        Point size = AppUtils.getDialogDisplaySize((AppCompatActivity) getActivity());
        adapter = new GalleryVideoAdapter(size, maxSelect, galleryType, this, this);
        adapter.setHasStableIds(true);

        // Three vertical columns; moving items between spans closes the gaps that items of
        // different heights would leave.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


    }

    private void showVideos() {

        // An empty result leaves the adapter unchanged, so no setItems call is made.
        if (videoPaths != null && videoPaths.size() > 0) {
            adapter.setItems(videoPaths);
        }
    }

    private void initEmptyState() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            galleryType = getArguments().getInt("GALLERY_TYPE", 1);
            maxSelect = getArguments().getInt("GALLERY_MAX_SELECT", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_gallery_new, container, false);

        // On API 23 and above the grid is built only in onRequestPermissionsResult, so rootView is
        // returned without content at first.
        if (needsRuntimePermission()) {
            requestStoragePermissions();
        }

        else {
            // Order matters: the views must exist before the adapter is attached, and the adapter
            // must exist before showVideos gives it data.
            findViews();
            loadVideos(null);
            setupRecyclerView();
            initEmptyState();
            filterMp4();
            showVideos();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // References to the view objects are dropped here; updateSelectedPaths then sees a null
        // adapter and returns.
        recyclerView = null;
        adapter = null;
        layoutManager = null;
        super.onDestroy();
    }

    public void setListener(StringBoolActionListener listener) {
        this.listener = listener;
    }

    /**
     * Needs the adapter, so call it only after the grid has been built.
     */
    public void setAdapterData(LinkedList<String> videos, LinkedList<String> selected) {
        adapter.setItems(videos);
        adapter.setSelectedList(selected);
    }

    protected boolean needsRuntimePermission() {
        // True from API 23 (Marshmallow) on, when permissions are granted at runtime.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @TargetApi(23)
    protected void requestStoragePermissions() {
        String[] permissions = new String[3];
        permissions[0] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[1] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[2] = android.Manifest.permission.CAMERA;
        // Code 200 must match the check in onRequestPermissionsResult.
        requestPermissions(permissions, 200);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 200 is checked for grants; any other code goes straight on to the build steps
        // below.
        if (requestCode == 200) {
            // An empty results array means the request was interrupted, so nothing is built.
            if (grantResults.length == 0)
                return;
            // Any single denial closes the host activity.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {

                    AppUtils.showToast(getActivity(), getResources().getString(R.string.gallery_not_permission));
                    getActivity().finish();
                    return;
                }
            }

        }

        // Reached only after every requested permission was granted, or for a different request
        // code; these are the same build steps as in onCreateView.
        findViews();
        loadVideos(null);
        setupRecyclerView();
        initEmptyState();
        filterMp4();
        showVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateSelectedPaths(LinkedList<String> paths, String change){
        // Calls made before the grid is built or after onDestroy are ignored.
        if(adapter == null)
            return;
        adapter.setSelectedWithCurrent(paths, change);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
