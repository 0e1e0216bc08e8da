/*
 * Runs a three-tab media picker for pictures, videos and camera shots, then passes the chosen
 * files on to a feed screen. Pictures and videos are read from MediaStore into per-bucket path
 * lists for their fragments, and camera shots are copied into a per-launch folder under the app's
 * files directory, which the camera fragment lists. The tab fragments report picks and unpicks
 * through onStringBool and onStringBoolAction; these update the shared selectedItems list, preview
 * the newest pick and push the selected paths back to every fragment. Each image's zoom, matrix
 * and a bitmap snapshot are saved into its ImageItem when the preview moves away from it or on
 * submit. The list then travels onward inside a MessageDetail, and screen setup waits for runtime
 * permissions before following the fixed order in initScreen.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.feed.WriteFeedActivity;
import norraren.app.futurepia.messenger.activity.feed.map.LocationActivity;
import norraren.app.futurepia.messenger.dialog.CoachMarkDialog;
import norraren.app.futurepia.messenger.dialog.GalleryMenuDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.listener.StringBoolActionListener;
import norraren.app.futurepia.messenger.listener.StringBoolListener;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.TouchImageView;

/**
 * The activity itself implements the click, fragment-callback, dialog-selection and touch
 * interfaces, so the toolbar buttons, tab fragments, category dialog and preview image all call
 * back into this one instance and share its fields.
 */
public class GalleryTabActivity extends AppCompatActivity implements View.OnClickListener, StringBoolListener, StringBoolActionListener, GalleryMenuDialog.ItemSelectListener, View.OnTouchListener {
    private static final String LOG_TAG = "GalleryTabActivity";

    // Projection : DB에 저장된 컬럼들 이름
    private static final String[] pictureProjection = new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE};
    /**
     * Only loadBucketNames uses these two projections, reading the bucket name and data columns by
     * the Images column names from either cursor.
     */
    private static final String[] videoProjection = new String[]{MediaStore.Video.VideoColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Video.VideoColumns.TITLE};
    /**
     * Tab last entered through handleTabSelected, or set by selectPictureTab at setup. It drives
     * the toolbar title, the media type of the category dialog and the camera-limit check.
     * Reselecting a tab does not change it.
     */
    private TabType currentTab;

    /**
     * Constant order must match the TabLayout's tab positions, because fromIndex maps a position
     * to a constant by ordinal and selectTab maps back through ordinal().
     */
    public enum TabType {
        PICTURE, VIDEO, CAMERA;

        /**
         * A position with no matching ordinal, such as -1 or 3, falls back to PICTURE instead of
         * returning null.
         */
        public static TabType fromIndex(int i) {
            for (TabType t : values()) {
                if (t.ordinal() == i) {
                    return t;
                }
            }
            return PICTURE;
        }
    }

    private Toolbar toolbar = null;
    private LinearLayout imageContainer = null;
    /**
     * Read from the launching intent. DAILY picks the daily coach mark and WriteFeedActivity; any
     * other value, null included, picks the mining coach mark and LocationActivity.
     */
    private FeedTypes.RewardType feedType;
    private FeedTypes.EditMode feedMode;
    /**
     * Holds the chat room index from the intent and, on submit, the media list. It is replaced by
     * the object the next screen returns in onActivityResult.
     */
    private MessageDetail feedInfo;

    /**
     * Zoomable preview for still images; its zoom, matrix and drawn bitmap are what saveItemState
     * records.
     */
    private TouchImageView imageView = null;
    private VideoView videoView = null;
    /**
     * GIFs are loaded into this plain view instead of the zoomable one, so they never carry zoom
     * state.
     */
    private ImageView gifView = null;

    /**
     * Hint shown once at setup and faded out by fadeOutToast.
     */
    private TextView toastView = null;
    private ImageView toggleButton = null;

    /**
     * Selection limit handed to every tab fragment. It defaults to 1 when extras exist without the
     * key and stays 0 when the intent has no extras at all.
     */
    private int maxSelect = 0;
    /**
     * Screen width rounded down to a multiple of 6, used as the preview height.
     */
    private int thumbSize = 0;

    /**
     * Created lazily by toggleCategoryDialog and set back to null only when that method dismisses
     * it.
     */
    private GalleryMenuDialog categoryDialog = null;

    /**
     * Custom tab views built by createTabViews. They stay null until then, and selectContainer
     * checks this before recoloring.
     */
    private TextView pictureTab = null;
    private TextView videoTab = null;
    private TextView cameraTab = null;

    /**
     * Name handed to the picture fragment; it falls back to the all-items label when the extra is
     * missing or empty.
     */
    private String galleryName = "";
    /**
     * Bucket chosen in the category dialog, kept per tab. Null means all items and makes the
     * toolbar show the all-items title.
     */
    private String pictureBucket = null;
    private String videoBucket = null;

    /**
     * Per-launch folder under getFilesDir, ending in a slash so file names can be appended
     * directly. Camera copies and the capture subfolder live here, and the whole folder is deleted
     * on back.
     */
    private String cacheDir = null;

    /**
     * Path whose preview state is saved before the next item is shown. It is set as soon as a load
     * starts and cleared on every unpick.
     */
    private String lastImagePath = null;
    /**
     * Set only once Glide delivers a picked image or a video is prepared, so it names what is
     * actually on screen. submitSelection snapshots this item.
     */
    private String lastShownPath = null;
    /**
     * Output file handed to the camera app. After a successful shot it is repointed at the copy
     * inside cacheDir.
     */
    private String cameraFilePath = null;

    /**
     * Passed through to the picture fragment; -1 when the intent gives none.
     */
    private int targetPosition = -1;
    /**
     * Copied into feedInfo as its group index.
     */
    private int chatRoomIdx = -1;

    /**
     * Box used by playVideo to size videos. Its height equals thumbSize, not the full screen
     * height.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * launchCamera opens the camera only while this is false. selectContainer clears it on every
     * camera-tab visit, and no line here sets it to true again.
     */
    private boolean cameraReady = true;
    /**
     * Recomputed on each camera-tab visit; true when cacheDir holds at least one regular file.
     */
    private boolean hasCapturedFiles = false;
    /**
     * Lets the camera tab show existing shots once before the camera opens. A visit to the picture
     * or video tab resets it.
     */
    private boolean captureShown = false;
    /**
     * Set after the first successful shot. From then on, the 10-item check for the camera tab is a
     * silent return that only applies to repeat camera visits, instead of a message.
     */
    private boolean returnedFromCamera = false;
    /**
     * Consumed by selectContainer before it launches the camera. onResume re-arms it, and so does
     * launchCamera when it declines to open.
     */
    private boolean autoOpenCamera = true; // 카메라 열기, 닫기 한 번만 허용.

    /**
     * Last list built by loadBucketNames, with the all-items label at index 0. onItemSelected
     * indexes into it, so it must be the same list the dialog is showing.
     */
    private LinkedList<String> bucketNames = null;
    /**
     * Picks in insertion order, at most one per origin path. The last element is previewed after
     * an unpick, and the whole list is submitted.
     */
    private LinkedList<ImageItem> selectedItems = new LinkedList<>();
    /**
     * True while the preview container is slid up by togglePanel.
     */
    private boolean panelExpanded = false;

    /**
     * Drag state for onTouch. savedMatrix holds the image matrix at finger-down and lastTouchPoint
     * holds the finger-down position. touchMode is 0 when idle, 1 for a one-finger drag and 2 for
     * multi-touch.
     */
    private Matrix drawMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int touchMode = 0;
    private PointF lastTouchPoint = new PointF();

    /**
     * Category dialog callback. Index 0 is the all-items entry and loads without a bucket filter;
     * any other index filters by that bucket name. The new path list goes to the tab's fragment
     * together with the current selections so they stay marked, and the bucket is kept for the
     * toolbar title.
     */
    @Override
    public void onItemSelected(int bucketIndex, TabType tabType) {
        // Rejects indexes past the end of the list. With three names, index 3 gives 3 < 4 and the
        // method returns.
        if (bucketNames.size() < bucketIndex + 1) return;

        TextView titleView = toolbar.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(bucketNames.get(bucketIndex));
        }

        // Null stays for index 0, which the query methods treat as no filter.
        String bucketType = null;

        if (bucketIndex > 0) {
            bucketType = bucketNames.get(bucketIndex);
        }
        if (tabType == TabType.PICTURE) {
            LinkedList<String> paths = queryImagePaths(bucketType);
            // getTabFragment creates the fragment if its tag is not yet found, so this cast relies
            // on the fragment type registered under that tag.
            BucketGalleryFragment fragment = (BucketGalleryFragment) getTabFragment(TabType.PICTURE);
            if (fragment != null && paths != null) {
                fragment.updateAdapterLists(paths, collectSelectedPaths());
            }
            pictureBucket = bucketType;
        } else if (tabType == TabType.VIDEO) {
            LinkedList<String> paths = queryVideoPaths(bucketType);
            VideoGalleryFragment fragment = (VideoGalleryFragment) getTabFragment(TabType.VIDEO);
            if (fragment != null && paths != null) {
                fragment.setAdapterData(paths, collectSelectedPaths());
            }
            videoBucket = bucketType;
        }
    }

    /**
     * Finds a tab fragment by its enum-name tag and asks createTabFragment to add one if it is
     * missing. PICTURE is never created here, so this returns null for PICTURE until
     * addPictureFragment has registered it.
     */
    private Fragment getTabFragment(TabType tabType) {
        if (tabType == null) {
            return null;
        }

        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            fragment = fragmentManager.findFragmentByTag(tabType.name());
            if (fragment == null) {
                fragment = createTabFragment(tabType);
            }
        }
        return fragment;
    }

    /**
     * Returns image file paths newest first, by descending MediaStore _ID, optionally limited to
     * one bucket display name. Any exception, including one from a null cursor, is logged and the
     * paths gathered so far are returned, so callers get a possibly empty list, never null.
     */
    private LinkedList<String> queryImagePaths(String bucketType) {
        LinkedList<String> paths = new LinkedList<>();

        final String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        String selection = null;
        String[] selectionArgs = null;
        // A null bucket leaves out the WHERE clause, so every image is returned.
        if (bucketType != null) {
            selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " == ?";
            selectionArgs = new String[]{bucketType};
        }
        final String orderBy = MediaStore.Images.Media._ID + " " + "DESC";

        Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                // MediaStore rows can outlive their files, so each path is checked on disk and
                // missing or zero-length files are skipped.
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                paths.add(path);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        } catch (AssertionError e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        }
        return paths;
    }

    /**
     * Same query as queryImagePaths, but against the video table. An extra filter keeps only paths
     * whose extension AppUtils reports as mp4, so other video formats never reach the video tab.
     */
    private LinkedList<String> queryVideoPaths(String bucketType) {
        LinkedList<String> paths = new LinkedList<>();

        final String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

        String selection = null;
        String[] selectionArgs = null;
        if (bucketType != null) {
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " == ?";
            selectionArgs = new String[]{bucketType};
        }
        final String orderBy = MediaStore.Video.Media._ID + " " + "DESC";

        Cursor cursor = getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                if (!AppUtils.getFileExtension(path).equals("mp4")) {
                    continue;
                }
                File file = new File(path);
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }
                paths.add(path);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        } catch (AssertionError e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        }
        return paths;
    }

    /**
     * Linear search by origin path; returns null when the path is not selected.
     */
    private ImageItem findSelectedItem(String imgPath) {
        for (ImageItem select : selectedItems) {
            if (select.getOrigin().equals(imgPath)) {
                return select;
            }
        }
        return null;
    }

    /**
     * Builds a fresh list of origin paths in selection order on each call, so fragments get a new
     * list rather than the selectedItems items themselves.
     */
    private LinkedList<String> collectSelectedPaths() {
        LinkedList<String> selectedPaths = new LinkedList<>();
        for (ImageItem item : selectedItems) {
            selectedPaths.add(item.getOrigin());
        }
        return selectedPaths;
    }

    /**
     * Creates a timestamped .jpg path in the DCIM location AppUtils supplies and asks the camera
     * app to write the shot there; onActivityResult handles the result under request code 3. When
     * cameraReady is true it opens nothing and re-arms autoOpenCamera instead.
     */
    private void launchCamera() {
        if (!cameraReady) {
            String fileName = System.currentTimeMillis() + ".jpg";
            cameraFilePath = AppUtils.getDcimFilePath(this, fileName);
            File imageFile = new File(cameraFilePath);

            Uri imageUri;

            if (Build.VERSION.SDK_INT >= 24) {
                String packageName = getPackageName();
                imageUri = FileProvider.getUriForFile(this, packageName + ".fileprovider", imageFile);
            } else {
                imageUri = Uri.fromFile(imageFile);
            }

            Intent imageCaptureIntent = new Intent();
            imageCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            startActivityForResult(imageCaptureIntent, 3);
        } else {
            autoOpenCamera = true;
        }
    }

    /**
     * Integer division followed by multiplication rounds the width down to a multiple of 6: 1080
     * stays 1080, while 1085 becomes 180 * 6 = 1080. That value becomes the height of both the
     * preview container and the image view, and also the height of the video fit box.
     */
    private void computeImageSize() {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();

        thumbSize = displayMetrics.widthPixels / 6 * 6;

        imageContainer.getLayoutParams().height = thumbSize;
        int imageSize = imageView.getLayoutParams().height = thumbSize;

        screenWidth = displayMetrics.widthPixels;
        screenHeight = imageSize;
    }

    /**
     * The call order matters. Extras must be read before addPictureFragment uses galleryName,
     * maxSelect and targetPosition, and before bindViews picks the coach mark. bindViews must come
     * before computeImageSize and setupListeners, which use the bound views. The tab listener is
     * attached before selectPictureTab selects the first tab. This runs from onCreate, or from
     * onRequestPermissionsResult once every permission is granted.
     */
    private void initScreen() {
        readIntentExtras();
        // Fills bucketNames for pictures, so a category index can be resolved even before the
        // dialog has ever loaded.
        loadBucketNames(TabType.PICTURE);
        setupToolbar();
        bindViews();
        addPictureFragment();
        computeImageSize();
        setupListeners();
        showInitialImage(findLatestImagePath());
        selectPictureTab();
    }

    /**
     * Also shows the coach mark for the feed type, so feedType must already have been read from
     * the intent.
     */
    private void bindViews() {
        imageContainer = (LinearLayout) findViewById(R.id.linear_img);
        imageView = findViewById(R.id.iv_img);
        videoView = findViewById(R.id.vv_video);
        gifView = findViewById(R.id.iv_gif);
        toastView = findViewById(R.id.tv_toast_pop_up);
        toggleButton = findViewById(R.id.iv_show_or_hidden_gallery);
        AppUtils.showCoachMarkDialog(this, feedType == FeedTypes.RewardType.DAILY ? CoachMarkDialog.dailyFeedWriteKey : CoachMarkDialog.miningFeedWriteKey);
    }

    /**
     * Previews the newest device image before anything is picked. showPreviewImage leaves the
     * selection state alone.
     */
    private void showInitialImage(String imgPath) {
        showPreviewImage(imgPath);
    }


    /**
     * selectTab runs before createTabViews, so any selectContainer call it triggers still sees
     * pictureTab as null and skips recoloring. createTabViews then builds tabs already colored for
     * the picture tab.
     */
    private void selectPictureTab() {
        selectTab(TabType.PICTURE);
        fadeOutToast();
        createTabViews();
        currentTab = TabType.PICTURE;
    }

    private void setupListeners() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                LogUtils.logInfo(LOG_TAG, "## onTabReselected pos : " + tabIndex);
                TabType selectedTab = TabType.fromIndex(tabIndex);
                if (selectedTab == TabType.CAMERA) {
                    if (returnedFromCamera) {
                        if (currentTab == TabType.CAMERA) {
                            // The limit here is a fixed 10 items, independent of maxSelect. After
                            // a camera return, a repeat camera-tab tap at 10 or more picks does
                            // nothing. Before any camera return, exactly 10 picks shows the
                            // max-file dialog instead.
                            if (selectedItems.size() >= 10) {
                                return;
                            }
                        }
                    } else {
                        if (selectedItems.size() == 10) {
                            showMaxFileMessage(R.string.gallery_max_file_new);
                            return;
                        }
                    }
                }
                selectContainer(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                LogUtils.logInfo(LOG_TAG, "## onTabUnselected");
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                handleTabSelected(tab);
            }
        };

        // Below API 22 the deprecated single-listener setter is used; from 22 on the listener is
        // added.
        if (Build.VERSION.SDK_INT < 22) {
            //noinspection deprecation
            tabLayout.setOnTabSelectedListener(listener);
        } else {
            tabLayout.addOnTabSelectedListener(listener);
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePanel();
            }
        });
        // The activity's onTouch handles drags on the preview image.
        imageView.setOnTouchListener(this);
    }

    /**
     * Shows the hint, then fades it from full to zero alpha over 2000 ms. The end callback sets it
     * GONE so it no longer takes layout space.
     */
    private void fadeOutToast() {
        toastView.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(2000);
        animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toastView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        toastView.startAnimation(animation);
    }

    /**
     * Slides the preview container by animating its top margin over 300 ms. Expanding moves it
     * from 0 to -228 dp; collapsing animates from the current margin back to 0. The button image
     * switches between the down and up drawables, and the flag flips last, after either animation
     * has started.
     */
    private void togglePanel() {
        int v = Build.VERSION.SDK_INT;
        int resourceId;
        if (panelExpanded) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
            // Starting from the live margin lets the collapse begin wherever the expand left the
            // container.
            ValueAnimator anim = ValueAnimator.ofInt(params.topMargin, 0);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    params.topMargin = value;
                    imageContainer.requestLayout();
                }
            });
            anim.setDuration(300);
            anim.start();

            resourceId = R.drawable.btn_write_up;
            // The themed getDrawable overload exists from API 21; older levels use the unthemed
            // one.
            if (v < 21) {
                toggleButton.setImageDrawable(getResources().getDrawable(resourceId));
            } else {
                toggleButton.setImageDrawable(getResources().getDrawable(resourceId, this.getTheme()));
            }
        } else {
            final int offset = AppUtils.dpToPx(this, -228.0f);
            Animation expand = new Animation() {
                // interpolatedTime runs from 0 to 1, so the margin goes from 0 to offset and is
                // offset / 2 halfway through. The margin is written into the layout params on
                // every frame, so the final value stays after the animation ends.
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                    lp.topMargin = (int) (offset * interpolatedTime);
                    imageContainer.setLayoutParams(lp);
                }
            };
            expand.setDuration(300);
            imageContainer.startAnimation(expand);

            resourceId = R.drawable.btn_write_down;
            if (v < 21) {
                toggleButton.setImageDrawable(getResources().getDrawable(resourceId));
            } else {
                toggleButton.setImageDrawable(getResources().getDrawable(resourceId, this.getTheme()));
            }
        }
        panelExpanded = !panelExpanded;
    }

    /**
     * Applies the camera limit, then shows the tab's container, records the tab as currentTab,
     * tells a Refreshable fragment to start loading, and sets the toolbar title to that tab's
     * chosen bucket or the all-items label. A blocked camera selection returns before currentTab
     * changes.
     */
    private void handleTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        LogUtils.logInfo(LOG_TAG, "## onTabSelected pos : " + position);
        TabType newTab = TabType.fromIndex(position);
        if (newTab == TabType.CAMERA) {
            if (returnedFromCamera) {
                if (currentTab == TabType.CAMERA) {
                    if (selectedItems.size() >= 10) {
                        return;
                    }
                }
            } else {
                if (selectedItems.size() == 10) {
                    showMaxFileMessage(R.string.gallery_max_file_new);
                    return;
                }
            }
        }
        selectContainer(newTab);
        currentTab = newTab;

        // On a first visit this lookup creates the video or camera fragment.
        Fragment fragment = getTabFragment(newTab);
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).onLoadStart();
        }

        TextView titleView = toolbar.findViewById(R.id.title);
        String title;
        if (currentTab == TabType.PICTURE) {
            title = (pictureBucket != null) ? pictureBucket : getString(R.string.gallery_tab_all_item);
        } else if (currentTab == TabType.VIDEO) {
            title = (videoBucket != null) ? videoBucket : getString(R.string.gallery_tab_all_item);
        } else {
            title = getString(R.string.gallery_tab_all_item);
        }
        titleView.setText(title);
    }

    /**
     * Each tab gets its own inflated copy of the custom tab layout, and that copy's tabContent
     * TextView becomes the tab view. Two leading spaces separate the label from its left icon. The
     * initial colors and icons mark the picture tab as selected. The TabLayout must already
     * contain tabs 0 to 2, or getTabAt returns null here.
     */
    private void createTabViews() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layoutRoot = (LinearLayout) inflater.inflate(R.layout.custom_gallery_tab, null);

        pictureTab = layoutRoot.findViewById(R.id.tabContent);

        // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized
        // explicitly: 25 dp for pictures and videos, 23 dp for the camera.
        Drawable icon = getResources().getDrawable(R.drawable.btn_gallery_picture_s);
        icon.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
        pictureTab.setCompoundDrawables(icon, null, null, null);
        pictureTab.setText("  " + getString(R.string.common_picture));
        tabLayout.getTabAt(0).setCustomView(pictureTab);
        pictureTab.setTextColor(getResources().getColor(R.color.c_7760ea));

        layoutRoot = (LinearLayout) inflater.inflate(R.layout.custom_gallery_tab, null);
        videoTab = layoutRoot.findViewById(R.id.tabContent);

        Drawable icon2 = getResources().getDrawable(R.drawable.btn_gallery_video_d);
        icon2.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
        videoTab.setCompoundDrawables(icon2, null, null, null);
        videoTab.setText("  " + getString(R.string.common_video));
        tabLayout.getTabAt(1).setCustomView(videoTab);
        videoTab.setTextColor(getResources().getColor(R.color.c_3c4147));

        layoutRoot = (LinearLayout) inflater.inflate(R.layout.custom_gallery_tab, null);
        cameraTab = layoutRoot.findViewById(R.id.tabContent);

        Drawable drawable = getResources().getDrawable(R.drawable.btn_gallery_camera_d);
        drawable.setBounds(0, 0, AppUtils.dpToPx(this, 23.0f), AppUtils.dpToPx(this, 23.0f));
        cameraTab.setCompoundDrawables(drawable, null, null, null);
        cameraTab.setText("  " + getString(R.string.gallery_tab_taking_picture));
        tabLayout.getTabAt(2).setCustomView(cameraTab);
        cameraTab.setTextColor(getResources().getColor(R.color.c_3c4147));
    }

    /**
     * Shows exactly one of the three containers and recolors the tabs: the active tab gets
     * c_7760ea and its _s icon, the others c_3c4147 and _d icons. The category button is hidden on
     * the camera tab. On the camera tab the method then decides whether to show existing shots
     * first or to launch the camera.
     */
    private void selectContainer(TabType tabType) {
        if (tabType == null) {
            LogUtils.logInfo(LOG_TAG, "## selectContainer null");
            return;
        }
        switch (tabType) {
            case PICTURE:
                // Leaving for pictures or videos re-enables the one-time show-shots-first step of
                // the camera tab.
                captureShown = false;
                LogUtils.logInfo(LOG_TAG, "## selectContainer picture request");
                findViewById(R.id.picture_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.camera_container).setVisibility(View.INVISIBLE);

                toolbar.findViewById(R.id.btn_select_category).setVisibility(View.VISIBLE);
                // pictureTab is null until createTabViews runs. In that case the case returns
                // before its break, which has the same effect.
                if (pictureTab != null) {
                    pictureTab.setTextColor(getResources().getColor(R.color.c_7760ea));
                    videoTab.setTextColor(getResources().getColor(R.color.c_3c4147));
                    cameraTab.setTextColor(getResources().getColor(R.color.c_3c4147));

                    Drawable pictureDrawable = getResources().getDrawable(R.drawable.btn_gallery_picture_s);
                    pictureDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    pictureTab.setCompoundDrawables(pictureDrawable, null, null, null);

                    Drawable videoDrawable = getResources().getDrawable(R.drawable.btn_gallery_video_d);
                    videoDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    videoTab.setCompoundDrawables(videoDrawable, null, null, null);

                    Drawable drawable = getResources().getDrawable(R.drawable.btn_gallery_camera_d);
                    drawable.setBounds(0, 0, AppUtils.dpToPx(this, 23.0f), AppUtils.dpToPx(this, 23.0f));
                    cameraTab.setCompoundDrawables(drawable, null, null, null);
                } else return;
                break;
            case VIDEO:
                captureShown = false;
                LogUtils.logInfo(LOG_TAG, "## selectContainer video history");
                findViewById(R.id.picture_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_container).setVisibility(View.VISIBLE);
                findViewById(R.id.camera_container).setVisibility(View.INVISIBLE);

                toolbar.findViewById(R.id.btn_select_category).setVisibility(View.VISIBLE);
                if (pictureTab != null) {
                    pictureTab.setTextColor(getResources().getColor(R.color.c_3c4147));
                    videoTab.setTextColor(getResources().getColor(R.color.c_7760ea));
                    cameraTab.setTextColor(getResources().getColor(R.color.c_3c4147));

                    Drawable pictureDrawable = getResources().getDrawable(R.drawable.btn_gallery_picture_d);
                    pictureDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    pictureTab.setCompoundDrawables(pictureDrawable, null, null, null);

                    Drawable videoDrawable = getResources().getDrawable(R.drawable.btn_gallery_video_s);
                    videoDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    videoTab.setCompoundDrawables(videoDrawable, null, null, null);

                    Drawable drawable = getResources().getDrawable(R.drawable.btn_gallery_camera_d);
                    drawable.setBounds(0, 0, AppUtils.dpToPx(this, 23.0f), AppUtils.dpToPx(this, 23.0f));
                    cameraTab.setCompoundDrawables(drawable, null, null, null);
                } else return;
                break;
            case CAMERA:
                // Clearing this is what lets launchCamera proceed.
                cameraReady = false;
                toolbar.findViewById(R.id.btn_select_category).setVisibility(View.INVISIBLE);

                LogUtils.logInfo(LOG_TAG, "## selectContainer camera history");
                findViewById(R.id.picture_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.video_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.camera_container).setVisibility(View.VISIBLE);

                if (pictureTab != null) {
                    pictureTab.setTextColor(getResources().getColor(R.color.c_3c4147));
                    videoTab.setTextColor(getResources().getColor(R.color.c_3c4147));
                    cameraTab.setTextColor(getResources().getColor(R.color.c_7760ea));

                    Drawable pictureDrawable = getResources().getDrawable(R.drawable.btn_gallery_picture_d);
                    pictureDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    pictureTab.setCompoundDrawables(pictureDrawable, null, null, null);

                    Drawable videoDrawable = getResources().getDrawable(R.drawable.btn_gallery_video_d);
                    videoDrawable.setBounds(0, 0, AppUtils.dpToPx(this, 25.0f), AppUtils.dpToPx(this, 25.0f));
                    videoTab.setCompoundDrawables(videoDrawable, null, null, null);

                    Drawable drawable = getResources().getDrawable(R.drawable.btn_gallery_camera_s);
                    drawable.setBounds(0, 0, AppUtils.dpToPx(this, 23.0f), AppUtils.dpToPx(this, 23.0f));
                    cameraTab.setCompoundDrawables(drawable, null, null, null);

                }

                // Files already in the capture folder: show them once before opening the camera
                hasCapturedFiles = false;
                // Only regular files at the top level count. The capture subfolder made by
                // saveItemState is a directory and is skipped.
                for (File file : new File(cacheDir).listFiles()) {
                    if (!file.exists() || file.isDirectory()) {
                        continue;
                    }
                    hasCapturedFiles = true;
                    break;
                }

                // The first camera visit with shots present stops here so the folder is shown. The
                // next visit, or a reselect, goes on to the camera.
                if (hasCapturedFiles && !captureShown) {
                    captureShown = true;
                    return;
                }

                // The flag is cleared before launching, so repeated selections can't open the
                // camera twice until onResume or launchCamera re-arms it.
                if (autoOpenCamera) {
                    autoOpenCamera = false;
                    launchCamera();
                }
                break;
        }
    }

    /**
     * Builds the video or camera fragment and registers it under its enum-name tag in its
     * container, wiring this activity as both of its listeners. For PICTURE nothing is added, an
     * empty transaction is committed and null is returned.
     */
    private Fragment createTabFragment(TabType tabType) {
        Fragment fragment = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (tabType == TabType.VIDEO) {
            VideoGalleryFragment videoFragment = VideoGalleryFragment.newInstance(6, maxSelect);
            fragment = videoFragment;
            videoFragment.setListener(this);
            videoFragment.onItemSelected(this);
            transaction.replace(R.id.video_container, fragment, tabType.name());
        } else if (tabType == TabType.CAMERA) {
            // The camera fragment lists cacheDir, which is where onActivityResult copies each new
            // shot.
            CameraFolderFragment cameraFolderFragment = CameraFolderFragment.newInstance(cacheDir, 3, maxSelect);
            fragment = cameraFolderFragment;
            cameraFolderFragment.setListener(this);
            cameraFolderFragment.onMediaEvent(this);
            transaction.replace(R.id.camera_container, fragment, tabType.name());
        }

        // 기본 애니메이션 설정
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        return fragment;
    }

    /**
     * Selects the TabLayout tab at the enum's ordinal, so the registered tab listener handles it
     * the same way as a tap. A missing layout or tab only logs or does nothing.
     */
    private void selectTab(TabType tabType) {
        if (tabType == null) {
            LogUtils.logInfo(LOG_TAG, "## selectTab tabIdx null");
            return;
        }
        LogUtils.logInfo(LOG_TAG, "## selectTab tabIdx : " + tabType.name());
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        if (tabLayout == null) {
            LogUtils.logInfo(LOG_TAG, "## selectTab tabLayout null");
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabType.ordinal());
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * True on API 23 and later, where dangerous permissions are granted at run time.
     */
    protected boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT > 22;
    }

    /**
     * Requests storage and camera access together under request code 200, which
     * onRequestPermissionsResult checks for.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestStoragePermissions() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        requestPermissions(permissions, 200);
    }

    /**
     * A showing dialog is dismissed and discarded, so the next tap builds a fresh one. A dialog
     * that exists but was dismissed elsewhere, as the toolbar_root click does, is reused and shown
     * again with reloaded buckets.
     */
    private void toggleCategoryDialog(TabType tabType) {
        if (categoryDialog == null) {
            categoryDialog = new GalleryMenuDialog(this, this);
        } else if (categoryDialog.isShowing()) {
            categoryDialog.dismiss();
            categoryDialog = null;
            return;
        }
        showCategoryDialog(tabType);
    }

    private void showCategoryDialog(TabType tabIdx) {
        // Reloading also replaces bucketNames, so the index onItemSelected receives matches the
        // list just shown.
        LinkedList<String> bucketList = loadBucketNames(tabIdx);
        categoryDialog.setGallery(tabIdx);
        categoryDialog.setHeight(computeDialogHeight());
        categoryDialog.setItems(bucketList);
        categoryDialog.setCancelable(true);
        categoryDialog.setCanceledOnTouchOutside(true);

        // The vertical offset is status bar plus action bar minus 12 dp, and the height adds the
        // same 12 dp, so the dialog overlaps the toolbar's bottom edge by that amount.
        placeDialogWindow(categoryDialog, computeDialogTopMargin());

        Window window = categoryDialog.getWindow();
        window.setFlags(32, 32);
        categoryDialog.show();

    }

    /**
     * One-button info dialog. Its confirm listener is empty, so confirming only closes it.
     */
    private void showMaxFileMessage(int messageResId) {
        InfoDialog dialog = new InfoDialog(this, messageResId, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        });
        dialog.show();
    }

    /**
     * With no extras at all it returns early, and every field keeps its initial value: maxSelect
     * 0, feedType and feedMode null, and feedInfo null until submitSelection creates it. Otherwise
     * each extra has a default, and feedInfo is created if needed and given the chat room index,
     * which is 0 when the key is absent.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }

        galleryName = getIntent().getStringExtra("GALLERY_NAME");
        if (galleryName == null || galleryName.isEmpty()) {
            galleryName = getString(R.string.gallery_tab_all_item);
        }
        maxSelect = getIntent().getIntExtra("GALLERY_MAX_SELECT", 1);
        targetPosition = getIntent().getIntExtra("GALLERY_TARGET_IMAGE_VIEW_POSITION", -1);
        feedType = (FeedTypes.RewardType) getIntent().getSerializableExtra("feed_type");
        feedMode = (FeedTypes.EditMode) getIntent().getSerializableExtra("feed_mode");

        chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0);

        if(feedInfo == null) {
            feedInfo = new MessageDetail();
        }
        feedInfo.setGroupIdx(chatRoomIdx);
    }

    /**
     * Replaces the action bar content with the gallery toolbar layout, stretched to fill it in
     * both directions (-1 is MATCH_PARENT). All four clickable parts route to onClick.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_gallery);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        view.setLayoutParams(layoutParams);

        TextView titleView = toolbar.findViewById(R.id.title);

        findViewById(R.id.toolbar_root).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.btn_select_category).setOnClickListener(this);
        titleView.setText(getString(R.string.gallery_tab_all_item));
    }

    /**
     * Streams origin to dest in full and returns true only when no IOException was raised and dest
     * exists afterwards; any failure is printed and the method returns false. Both streams are
     * closed in finally, even after an error, and the method is synchronized on the activity
     * instance.
     */
    public synchronized boolean copyFile(String origin, String dest) {
        boolean success = false;

        FileInputStream fileInput = null;
        FileOutputStream fileOutput = null;
        try {
            fileInput = new FileInputStream(origin);
            fileOutput = new FileOutputStream(dest);
            com.google.common.io.ByteStreams.copy(fileInput, fileOutput);

            File dFile = new File(dest);
            if (dFile.exists()) success = true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInput != null)
                try {
                    fileInput.close();
                } catch (IOException e) {
                    Log.i("file copy : ", "fileInput error");
                }
            if (fileOutput != null)
                try {
                    fileOutput.close();
                } catch (IOException e) {
                    Log.i("file copy : ", "fileOutput error");
                }

        }
        return success;
    }

    /**
     * Applies the given top margin as the window's y position before the dialog is shown.
     */
    private void placeDialogWindow(GalleryMenuDialog dialog, int topMargin) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = topMargin;
        window.setAttributes(params);
        window.clearFlags(2);
    }

    /**
     * Returns the screen height minus the action bar and status bar, plus 12 dp. Each bar size is
     * converted from px to dp and back through AppUtils.dpToPx. For example, with a 2340 px
     * screen, a 72 px status bar, a 168 px bar and 36 px for 12 dp, the result is 2340 - 168 - 72
     * + 36 = 2136. A status bar dimen that can't be found counts as 0.
     */
    private int computeDialogHeight() {
        DisplayMetrics appMetrics = getResources().getDisplayMetrics();
        int height = appMetrics.heightPixels;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        int barHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        float statusBarHeightDp = (float) statusBarHeight / appMetrics.density;
        statusBarHeight = AppUtils.dpToPx(this, statusBarHeightDp);
        float barHeightDp = getResources().getDimension(R.dimen.customActionBar) / appMetrics.density;
        barHeight = AppUtils.dpToPx(this, barHeightDp);
        height -= barHeight;
        height -= statusBarHeight;
        int padding = AppUtils.dpToPx(this, 12.0f);
        height += padding;
        return height;
    }

    /**
     * Returns the status bar plus the action bar minus 12 dp. With the figures above that is 72 +
     * 168 - 36 = 204 px, the same 12 dp that computeDialogHeight adds back.
     */
    private int computeDialogTopMargin() {
        DisplayMetrics appMetrics = getResources().getDisplayMetrics();
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        float statusBarHeightDp = (float) statusBarHeight / appMetrics.density;
        statusBarHeight = AppUtils.dpToPx(this, statusBarHeightDp);
        float barHeightDp = getResources().getDimension(R.dimen.customActionBar) / appMetrics.density;
        int barHeight = AppUtils.dpToPx(this, barHeightDp);
        int actionBarHeight = statusBarHeight + barHeight;
        int padding = AppUtils.dpToPx(this, 12.0f);
        actionBarHeight -= padding;
        return actionBarHeight;
    }

    /**
     * Collects the distinct non-null bucket display names of all images or videos, sorts them and
     * puts the all-items label first, which is why index 0 means unfiltered. Any other tab, such
     * as CAMERA, gets no cursor and yields only the label. The result is also stored in
     * bucketNames, replacing the earlier list.
     */
    public LinkedList<String> loadBucketNames(TabType tabIdx) {
        HashSet<String> bucketSet = new HashSet<String>();
        Cursor cursor = null;
        if (tabIdx == TabType.PICTURE) {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureProjection, null, null, null);
        } else if (tabIdx == TabType.VIDEO) {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, null, null, null);
        }

        if (cursor != null && cursor.moveToFirst()) {
            int bucketNameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            do {
                String bucketName = cursor.getString(bucketNameCol);
                cursor.getString(dataCol);
                if (bucketName != null) {
                    bucketSet.add(bucketName.toString());
                }
            } while (cursor.moveToNext());
            cursor.close();

            // clear() empties the previous list object itself, so anything still holding that same
            // object now sees it empty.
            if (bucketNames != null) {
                bucketNames.clear();
                bucketNames = null;
            }
        }

        bucketNames = new LinkedList<>(bucketSet);
        Collections.sort(bucketNames, new NameComparator());
        bucketNames.addFirst(getString(R.string.gallery_tab_all_item));
        return bucketNames;
    }

    /**
     * Plain String.compareTo, which is case-sensitive by UTF-16 code unit, so "Screenshots" sorts
     * before "camera" because uppercase letters come first.
     */
    private class NameComparator implements Comparator<String> {
        @Override
        public int compare(String name1, String name2) {
            return name1.compareTo(name2);
        }
    }

    /**
     * Handles two results; the language and refresh helpers run first for every result. Code 3 is
     * a camera shot: the file is scanned into MediaStore and copied into cacheDir, a today-dated
     * pixel-identical copy in the Camera bucket is deleted along with the original, and the copy
     * is selected as if it had been picked. Code 101 comes from the feed screen: its returned
     * feedInfo is kept, and a completed write finishes this picker with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.applyLanguageSetting(this);
        AppUtils.refreshIfNeeded(this, requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                ArrayList<String> mediaList = new ArrayList<>();
                // Without a pending output path there is nothing to import.
                if (cameraFilePath == null || cameraFilePath.isEmpty()) {
                    return;
                }

                AppUtils.scanMediaFile(this, cameraFilePath);

                // Keeps the name after the last slash, so ".../DCIM/12345.jpg" is copied to
                // cacheDir as "12345.jpg".
                String fileName = cameraFilePath.substring(cameraFilePath.lastIndexOf("/") + 1);
                String destFilePath = cacheDir + fileName;
                // If the copy fails, the original shot stays where it is and nothing is selected.
                if (!copyFile(cameraFilePath, destFilePath)) {
                    return;
                }

                // Delete the copy of today's shot that the camera app left in the Camera bucket
                LinkedList<String> imagePaths = queryImagePaths("Camera");
                // Only files whose last-modified day, formatted as yyyy:MM:dd, equals today's are
                // decoded. Bitmap.sameAs requires equal size, config and pixels. The first match
                // that is not a directory is deleted and the search stops.
                if (imagePaths != null && imagePaths.size() > 0) {
                    Bitmap newImage = BitmapFactory.decodeFile(destFilePath);
                    Date cal = Calendar.getInstance().getTime();
                    String loadTime = new SimpleDateFormat("yyyy:MM:dd", Locale.getDefault()).format(cal);
                    for (String path : imagePaths) {
                        File file = new File(path);
                        String itemTime = new SimpleDateFormat("yyyy:MM:dd").format(file.lastModified());
                        if (loadTime.equals(itemTime)) {
                            Bitmap targetImage = BitmapFactory.decodeFile(path);
                            if (newImage != null && newImage.sameAs(targetImage)) {
                                File targetFile = new File(path);
                                if (targetFile.isDirectory()) {
                                    continue;
                                }
                                targetFile.delete();
                                break;
                            }
                        }
                    }
                }

                // The camera's own output file is removed as well, once the copy exists.
                File removeFile = new File(cameraFilePath);
                if (!removeFile.isDirectory()) {
                    removeFile.delete();
                }

                // From here on cameraFilePath names the cacheDir copy, which onStringBool adds to
                // the selection and previews.
                cameraFilePath = destFilePath;
                onStringBool(destFilePath, true);

                // Switches the camera tab's 10-item check to its post-camera form.
                returnedFromCamera = true;
            }

            if (requestCode == 101) {
                if (null == data) {
                    return;
                }
                // The next screen hands back its feedInfo, so a later submit sends that returned
                // object.
                feedInfo = data.getParcelableExtra("feed_info");
                if (data.getBooleanExtra("feed_write_complete", false)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }

    /**
     * Deletes the whole per-launch cacheDir, camera copies and snapshots included, before leaving.
     */
    @Override
    public void onBackPressed() {
        AppUtils.deleteFolderRecursive(cacheDir);
        super.onBackPressed();
    }

    /**
     * The back button deletes cacheDir just as onBackPressed does. A tap elsewhere on the toolbar
     * dismisses a showing dialog but keeps the object, so toggleCategoryDialog shows it again on
     * the next tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                AppUtils.deleteFolderRecursive(cacheDir);
                finish();
                break;
            case R.id.btn_next:
                submitSelection();
                break;
            case R.id.btn_select_category:
                toggleCategoryDialog(currentTab);
                break;
            case R.id.toolbar_root:
                if (categoryDialog == null) {
                    return;
                }
                if (categoryDialog.isShowing()) {
                    categoryDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Names the per-launch folder by the current time in milliseconds and creates it under the app
     * files directory before any setup, because the camera and capture steps write into it. On API
     * 23 and later, screen setup waits for the permission result; below that it runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_tab_page);

        cacheDir = this.getFilesDir().getAbsolutePath() + "/" + String.valueOf(System.currentTimeMillis()) + "/";
        File cacheFile = new File(cacheDir);
        if (!cacheFile.exists()) cacheFile.mkdir();

        if (needsRuntimePermission()) {
            requestStoragePermissions();
        } else {
            initScreen();
        }
    }

    /**
     * Drops view and feed references after the superclass call. cacheDir is not deleted here, only
     * on back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        toolbar = null;
        imageContainer = null;
        imageView = null;
        videoView = null;
        gifView = null;
        toastView = null;
        toggleButton = null;

        feedType = null;
        feedMode = null;

        if (feedInfo != null) {
            feedInfo = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Any single denial shows a toast and finishes the activity; initScreen runs only when every
     * result is granted. An empty result array skips the loop and also reaches initScreen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 200) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                String permissionDeniedString = getResources().getString(R.string.gallery_not_permission);
                Toast.makeText(this, permissionDeniedString, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        initScreen();
    }

    /**
     * Restarts the preview video when something is selected and the last shown item is an mp4.
     * Once the tab views exist, it also re-arms the one-shot camera open, so after returning from
     * the camera app a later camera-tab visit can open it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (selectedItems != null && selectedItems.size() > 0) {
            if (lastShownPath != null && AppUtils.getFileExtension(lastShownPath).equals("mp4")) {
                playVideo(lastShownPath);
            }
        }
        if (cameraTab != null) {
            autoOpenCamera = true;
        }
    }

    /**
     * Pans the preview by rewriting its image matrix. The masked action codes are MotionEvent's
     * down (0), up (1), move (2), pointer down (5) and pointer up (6). A drag always translates
     * savedMatrix by the offset from the finger-down point: down at (100, 200) and a move to (130,
     * 180) give a translation of (30, -20). With two fingers the view's own matrix is kept.
     * Returning true consumes every event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imgView = (ImageView) view;
        imgView.setScaleType(ImageView.ScaleType.MATRIX);
        switch (motionEvent.getAction() & 255) {
            case 0:
                drawMatrix.set(imgView.getImageMatrix());
                savedMatrix.set(drawMatrix);
                lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                touchMode = 1;
                break;
            case 1:
                if (touchMode == 1) {
                    drawMatrix.set(imageView.getImageMatrix());
                }
                break;
            case 2:
                if (touchMode == 1) {
                    drawMatrix.set(savedMatrix);
                    drawMatrix.postTranslate(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                } else if (touchMode == 2) {
                    drawMatrix.set(imageView.getImageMatrix());
                }
                break;
            case 5:
                // A second finger counts as multi-touch only when it is more than 5 px from the
                // first.
                if (pointerDistance(motionEvent) > 5.0f) {
                    touchMode = 2;
                }
                break;
            case 6:
                touchMode = 0;
                break;
        }
        imgView.setImageMatrix(drawMatrix);
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1. At (0, 0) and (3, 4) it is 5, which does not
     * exceed the 5 px threshold in onTouch. Call it only while two pointers are down.
     */
    private float pointerDistance(MotionEvent event) {
        float xDelta = event.getX(0) - event.getX(1);
        float yDelta = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((xDelta * xDelta) + (yDelta * yDelta));
    }

    /**
     * Pick (true) and unpick (false) callback from the tab fragments, also used by
     * onActivityResult for a new shot. A pick adds the item once and previews it. An unpick
     * removes it and previews the newest remaining item, image or video, or leaves an empty image
     * area. Every fragment then receives the fresh selected paths and the path now on display.
     */
    @Override
    public void onStringBool(String filePath, boolean selected) {
        if (filePath == null || selectedItems == null) {
            return;
        }

        if (selected) {
            if (findSelectedItem(filePath) == null) {
                addSelectedItem(filePath);
            }

            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            showSelectedImage(filePath);
        } else {
            removeSelectedItem(filePath);
            // lastImagePath is cleared first. Otherwise showSelectedImage or playVideo would save
            // state for the removed item, and configureItem would add it back.
            lastImagePath = null;

            if (selectedItems.size() == 0) {
                imageView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
            } else {
                // The last element is the most recently added pick that is still selected.
                filePath = selectedItems.get(selectedItems.size() - 1).getOrigin();
                if (AppUtils.getFileExtension(filePath).equals("mp4")) {
                    imageView.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    playVideo(filePath);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    showSelectedImage(filePath);
                }
            }
        }

        // Fetching all three fragments creates the video and camera fragments if they don't exist
        // yet, so they also receive the update.
        BucketGalleryFragment pictureFragment = (BucketGalleryFragment) getTabFragment(TabType.PICTURE);
        VideoGalleryFragment videoFragment = (VideoGalleryFragment) getTabFragment(TabType.VIDEO);
        CameraFolderFragment cameraFragment = (CameraFolderFragment) getTabFragment(TabType.CAMERA);

        if (pictureFragment != null) {
            pictureFragment.updateAdapter(collectSelectedPaths(), filePath);
        }

        if (videoFragment != null) {
            videoFragment.updateSelectedPaths(collectSelectedPaths(), filePath);
        }

        if (cameraFragment != null) {
            cameraFragment.refreshAdapter(collectSelectedPaths(), filePath);
        }
    }

    /**
     * Removes the first item with this origin and forgets lastShownPath if it named that item.
     * Unknown paths are ignored.
     */
    private void removeSelectedItem(String path) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getOrigin().equals(path)) {
                if (path.equals(lastShownPath)) {
                    lastShownPath = null;
                }
                selectedItems.remove(i);
                return;
            }
        }
    }

    /**
     * Needs at least one pick. The item on screen is snapshotted through saveItemState, then a
     * copy of the selection goes into feedInfo and is sent to WriteFeedActivity for DAILY feeds or
     * to LocationActivity otherwise. The result comes back under code 101.
     */
    private void submitSelection() {
        if (selectedItems.size() <= 0) {
            AppUtils.showToast(this, getString(R.string.gallery_need_to_selection));
            return;
        }

        // When the only pick's load never finished, that pick is treated as the shown one so it
        // still gets a snapshot.
        if (selectedItems.size() == 1 && lastShownPath == null) {
            lastShownPath = selectedItems.get(0).getOrigin();
        }

        // Only the shown item is snapshotted here; the others were saved as the preview moved away
        // from them.
        saveItemState(lastShownPath);

        ArrayList<ImageItem> submittedItems = new ArrayList<>(selectedItems);

        if (feedInfo == null) {
            feedInfo = new MessageDetail();
        }
        feedInfo.setMediaList(submittedItems);

        Intent intent;
        if (feedType == FeedTypes.RewardType.DAILY) {
            intent = new Intent(this, WriteFeedActivity.class);
        } else {
            intent = new Intent(this, LocationActivity.class);
        }
        intent.putExtra("feed_type", feedType);
        intent.putExtra("feed_mode", feedMode);
        intent.putExtra("feed_info", feedInfo);
        startActivityForResult(intent, 101);
    }

    /**
     * Records the preview's zoom, matrix and zoomed rect on the item for origin, writes the view's
     * current drawing as a JPEG snapshot into cacheDir/capture/, and makes sure the item is in the
     * selection. If origin isn't selected, a new item is built and configureItem appends it. A
     * null origin does nothing.
     */
    private void saveItemState(String origin) {
        if (origin == null) {
            return;
        }
        ImageItem item = findSelectedItem(origin);
        if (item == null) {
            item = new ImageItem();
        }

        float zoom = imageView.getCurrentZoom();
        // At exactly 1.0 the stored current zoom is nudged up by 1e-7, which in float gives the
        // next value above 1.0, so it differs from the initial zoom of 1.0 set below.
        if (zoom == 1.0f) {
            zoom += 1e-07f;
        }

        item.setInitialZoom(imageView.getCurrentZoom());
        item.setImgMatrix(imageView.getImageMatrix());
        item.setCurrentZoom(zoom);
        item.setRectF(imageView.getZoomedRect());
        item.setFirstLoadItem(false);

        // extractFileName returns null for anything but .jpg or .png names, so GIFs and videos get
        // zoom state but no snapshot file.
        String fileName = extractFileName(origin);
        if (fileName != null) {
            File imgFile = null;
            FileOutputStream imgFileOutput = null;

            File captureFolder = new File(cacheDir + "capture/");
            if (!captureFolder.exists()) {
                captureFolder.mkdir();
            }

            String destPath;
            // The snapshot name is the base name, an underscore and the current milliseconds, so
            // IMG_1.jpg becomes IMG_1_12345.jpg. The bitmap is always JPEG-compressed, whatever
            // the extension.
            if (origin.contains(".jpg")) {
                destPath = cacheDir + "capture/" + fileName + "_" + System.currentTimeMillis() + ".jpg";
            } else if (origin.contains(".png")) {
                destPath = cacheDir + "capture/" + fileName + "_" + System.currentTimeMillis() + ".png";
            } else {
                destPath = cacheDir + "capture/" + fileName + "_" + System.currentTimeMillis() + ".jpg";
            }
            if (destPath != null) {
                imgFile = new File(destPath);
                // On a name clash the old file is deleted and the name is rebuilt with a fresh
                // timestamp and .jpg.
                if (imgFile.exists()) {
                    imgFile.delete();
                    destPath = cacheDir + "capture/" + fileName + "_" + System.currentTimeMillis() + ".jpg";
                }

                // If the stream can't be opened, no snapshot path is set, but the zoom state is
                // still kept.
                try {
                    imgFileOutput = new FileOutputStream(destPath);
                } catch (FileNotFoundException e) {
                }
                if (imgFileOutput != null) {
                    // The drawing cache is enabled only around the read, giving a bitmap of what
                    // the view shows, zoom and pan included.
                    imageView.setDrawingCacheEnabled(true);
                    Bitmap bitmap = imageView.getDrawingCache();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imgFileOutput);
                    imageView.setDrawingCacheEnabled(false);

                    item.setCapturedBitmapPath(destPath);
                }
            }
        }
        configureItem(origin, item);
    }

    /**
     * Builds an ImageItem for a path. An already-selected path takes the preview's current zoom
     * and matrix. A new one starts at zoom 1.0 with an identity matrix and is marked first-load,
     * so its first display resets zoom instead of restoring it. If reading the zoomed rect throws
     * NullPointerException, an empty RectF is stored.
     */
    private void addSelectedItem(String path) {
        ImageItem item;
        boolean isFirstLoad;
        if (findSelectedItem(path) != null) {
            item = findSelectedItem(path);

            float zoom = imageView.getCurrentZoom();
            if (zoom == 1.0f) {
                zoom += 1e-07f;
            }

            item.setInitialZoom(imageView.getCurrentZoom());
            item.setImgMatrix(imageView.getImageMatrix());
            item.setCurrentZoom(zoom);

            try {
                item.setRectF(imageView.getZoomedRect());
            } catch (NullPointerException e) {
                item.setRectF(new RectF());
            }
            isFirstLoad = false;
        } else {
            item = new ImageItem();
            item.setInitialZoom(1.0f);
            item.setImgMatrix(new Matrix());
            item.setCurrentZoom(1.0f + 1e-07f);
            try {
                item.setRectF(imageView.getZoomedRect());
            } catch (NullPointerException e) {
                item.setRectF(new RectF());
            }
            isFirstLoad = true;
        }
        item.setFirstLoadItem(isFirstLoad);
        configureItem(path, item);
    }

    /**
     * Sets origin, type "media" for mp4 or "image" otherwise, and the cacheDir root. The item is
     * appended only when no item with this origin is selected, keeping one entry per path.
     */
    private void configureItem(String path, ImageItem item) {
        boolean isMedia = AppUtils.getFileExtension(path).equals("mp4");
        item.setOrigin(path);
        item.setType(isMedia ? "media" : "image");
        item.setAppFolderRootPath(cacheDir);
        if (findSelectedItem(path) == null) {
            selectedItems.add(item);
        }
    }

    /**
     * Video counterpart of onStringBool. A pick plays the video in place of the image view, and an
     * unpick previews the newest remaining item. With nothing left, the empty video area stays
     * visible instead of the image view.
     */
    @Override
    public void onStringBoolAction(String filePath, boolean actionType) {
        if (actionType) {
            if (findSelectedItem(filePath) == null) {
                addSelectedItem(filePath);
            }

            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            playVideo(filePath);
        } else {
            removeSelectedItem(filePath);
            lastImagePath = null;

            if (selectedItems.size() == 0) {
                videoView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                filePath = selectedItems.get(selectedItems.size() - 1).getOrigin();
                if (!AppUtils.getFileExtension(filePath).equals("mp4")) {
                    imageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                    showSelectedImage(filePath);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    playVideo(filePath);
                }
            }
        }

        BucketGalleryFragment pictureFragment = (BucketGalleryFragment) getTabFragment(TabType.PICTURE);
        VideoGalleryFragment videoFragment = (VideoGalleryFragment) getTabFragment(TabType.VIDEO);
        CameraFolderFragment cameraFragment = (CameraFolderFragment) getTabFragment(TabType.CAMERA);

        if (pictureFragment != null) {
            pictureFragment.updateAdapter(collectSelectedPaths(), filePath);
        }

        if (videoFragment != null) {
            videoFragment.updateSelectedPaths(collectSelectedPaths(), filePath);
        }

        if (cameraFragment != null) {
            cameraFragment.refreshAdapter(collectSelectedPaths(), filePath);
        }
    }

    /**
     * Saves the previous item's state, makes the new path lastImagePath and loads it through
     * Glide. GIFs go to gifView. Other images go to the zoomable view and, once ready, either
     * restore the item's saved zoom or reset zoom. lastShownPath is set only when a resource
     * arrives. A null or empty path does nothing.
     */
    private void showSelectedImage(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            return;
        }

        // Saving happens while the old image is still in the view, so the snapshot and matrix
        // belong to that image.
        if (lastImagePath != null) {
            saveItemState(lastImagePath);
        }

        lastImagePath = imagePath;
        RequestBuilder<Drawable> requester;
        if (AppUtils.getFileExtension(imagePath).equals("gif")) {
            imageView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            requester = Glide.with(this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onResourceReady");
                            if (resource != null) {
                                lastShownPath = imagePath;
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onLoadFailed");
                            return false;
                        }
                    });
            requester.into(gifView);
        } else {
            imageView.setVerticalScrollBarEnabled(true);
            imageView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            requester = Glide.with(this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onResourceReady");

                            if (resource != null) {
                                ImageItem item = findSelectedItem(imagePath);

                                // Restore the zoom the user left on this item
                                if (item != null && !item.isFirstLoadItem()) {
                                    float initialZoom = item.getInitialZoom();
                                    float currentZoom = item.getCurrentZoom();

                                    // Equal zooms get the same tiny nudge as in saveItemState
                                    // before zoomTo is called.
                                    if (initialZoom == currentZoom) {
                                        currentZoom += 1e-07f;
                                        item.setCurrentZoom(currentZoom);
                                    }
                                    // Zoom centers on the saved rect's midpoint, so left 100 and
                                    // right 300 give a center x of 200.
                                    imageView.zoomTo(
                                            item.getCurrentZoom(),
                                            (item.getRectF().left + item.getRectF().right) / 2,
                                            (item.getRectF().top + item.getRectF().bottom) / 2);
                                } else {
                                    // First-load and unselected images show at the reset zoom.
                                    ImageItem item2 = new ImageItem();
                                    imageView.resetZoom();
                                    item2.setFirstLoadItem(false);
                                }
                                lastShownPath = imagePath;
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onLoadFailed");
                            return false;
                        }
                    });
            requester.into(imageView);
        }
    }

    /**
     * Saves the outgoing image's state unless it was a video, parses the path as a URI and starts
     * playback. Once the player is prepared, the view is resized and lastShownPath is set.
     */
    private void playVideo(String videoPath) {
        if (videoPath == null || videoPath.length() == 0) {
            return;
        }

        // Videos have no zoom state, so only an image being left is saved.
        if (lastImagePath != null && !AppUtils.getFileExtension(lastImagePath).equals("mp4")) {
            saveItemState(lastImagePath);
        }

        lastImagePath = videoPath;

        if (!AppUtils.getFileExtension(videoPath).equals("gif")) {
            gifView.setVisibility(View.INVISIBLE);
        }

        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                int viewWidth = screenWidth;
                int viewHeight = screenHeight;
                // A video narrower than the box scales up by viewWidth / videoWidth. Otherwise,
                // one shorter than the box scales by videoHeight / viewHeight. Otherwise 0 means
                // keep its own size. With a 1080 px box, 640x360 becomes 1080x607, 1920x720
                // becomes 1280x480, and 1920x1080 stays 1920x1080.
                float fitRatio = videoWidth < viewWidth ? (float) viewWidth / (float) videoWidth : videoHeight < viewHeight ? (float) videoHeight / (float) viewHeight : 0.0F;
                float ratio = Math.min(fitRatio, fitRatio);
                float finalWidth;
                float finalHeight;
                if (ratio == 0.0F) {
                    // viewWidth and viewHeight cancel out, so this is the video's own width and
                    // height.
                    finalWidth = (float) videoWidth / (float) viewWidth * (float) viewWidth;
                    finalHeight = (float) videoHeight / (float) viewHeight * (float) viewHeight;
                } else {
                    finalWidth = (float) videoWidth * ratio;
                    finalHeight = (float) videoHeight * ratio;
                }

                ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = (int) finalWidth;
                params.height = (int) finalHeight;
                videoView.setLayoutParams(params);

                // Set only after preparation, so a video that never prepares is never treated as
                // shown.
                lastShownPath = videoPath;
            }
        });
        videoView.start();
    }

    /**
     * Takes the segment after the last slash and removes .jpg and .png from it, so
     * "/a/b/IMG_1.jpg" gives "IMG_1". Names without either extension give null, which makes
     * saveItemState skip the snapshot file.
     */
    private String extractFileName(String path) {
        if (path == null) {
            return null;
        }

        String[] parts = path.split("/");
        if (parts == null || parts.length == 0) {
            return null;
        }

        String lastSegment = parts[parts.length - 1];
        if (lastSegment.contains(".jpg") || lastSegment.contains(".png")) {
            return lastSegment.replace(".jpg", "").replace(".png", "");
        } else {
            return null;
        }
    }

    /**
     * Loads a path into the preview as showSelectedImage does, but without saving the previous
     * item or setting lastImagePath or lastShownPath, so selection state is untouched. Zoom is
     * restored or reset only when Glide reports isFirstResource as false.
     */
    private void showPreviewImage(String imagePath) {
        if (imagePath == null || imagePath.length() == 0) {
            return;
        }

        RequestBuilder<Drawable> requester;
        if (AppUtils.getFileExtension(imagePath).equals("gif")) {
            imageView.setVisibility(View.INVISIBLE);
            gifView.setVisibility(View.VISIBLE);
            requester = Glide.with(this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onResourceReady");
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onLoadFailed");
                            return false;
                        }
                    });
            requester.into(gifView);
        } else {
            imageView.setVerticalScrollBarEnabled(true);
            imageView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.INVISIBLE);
            requester = Glide.with(this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_loading_pic)
                    .error(R.drawable.img_loading_pic)
                    .fitCenter()
                    .thumbnail(0.3f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onResourceReady");

                            if (!isFirstResource) {
                                ImageItem item = findSelectedItem(imagePath);

                                if (item != null && !item.isFirstLoadItem()) {
                                    float initialZoom = item.getInitialZoom();
                                    float currentZoom = item.getCurrentZoom();

                                    if (initialZoom == currentZoom) {
                                        currentZoom += 1e-07f;
                                        item.setCurrentZoom(currentZoom);
                                    }
                                    imageView.zoomTo(
                                            item.getCurrentZoom(),
                                            (item.getRectF().left + item.getRectF().right) / 2,
                                            (item.getRectF().top + item.getRectF().bottom) / 2);
                                } else {
                                    ImageItem item2 = new ImageItem();
                                    imageView.resetZoom();
                                    item2.setFirstLoadItem(false);
                                }
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logInfo(LOG_TAG, "## glide onLoadFailed");
                            return false;
                        }
                    });
            requester.into(imageView);
        }
    }

    /**
     * Returns the first existing, non-empty image in descending _ID order, or null when there is
     * none or the query fails.
     */
    private String findLatestImagePath() {
        String latestPath = null;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        final String orderBy = MediaStore.Images.Media._ID + " DESC";

        Cursor cursor = this.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, orderBy);

        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                File file = new File(path);
                if (file.exists() && file.length() > 0) {
                    latestPath = path;
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        } catch (AssertionError e) {
            LogUtils.logDebug(LOG_TAG, e.toString());
        }
        return latestPath;
    }

    /**
     * Adds the picture fragment under the PICTURE tag with the intent's gallery name, limit and
     * target position, and wires this activity as its listeners. getTabFragment never creates this
     * fragment, so this must run during setup.
     */
    private void addPictureFragment() {
        Fragment fragment = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BucketGalleryFragment bucketGalleryFragment = BucketGalleryFragment.newInstance(galleryName, 2, maxSelect, targetPosition);
        fragment = bucketGalleryFragment;
        bucketGalleryFragment.setListener(this);
        bucketGalleryFragment.onMediaEvent(this);
        transaction.replace(R.id.picture_container, fragment, TabType.PICTURE.name());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }
}
