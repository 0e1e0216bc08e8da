/*
 * Shows the user's QR code screen: a profile image, nickname, QR image and reader entry, under a
 * toolbar whose menu button opens a bottom sheet of actions. onCreate builds the bottom sheet
 * before the toolbar, binds and loads the views, and then attaches click listeners. The activity
 * is the click listener for the four sheet buttons and the four bound views. In onClick, each
 * sheet button only dismisses the sheet, and the bound views reach the default branch and do
 * nothing.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyQrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    final private String TAG = "MyQrCodeActivity";

    private Toolbar toolbar = null; // 툴바

    /**
     * Built once in setupBottomSheet, shown by the toolbar menu button and dismissed by each sheet
     * button in onClick.
     */
    private BottomSheetDialog bottomSheetDialog = null;

    /**
     * 유저의 프로필 이미지를 표시하는 이미지뷰
     */
    private ImageView profileImageView = null;

    /**
     * 유저의 닉네임 표시하는 텍스트뷰
     */
    private TextView nicknameText = null;

    /**
     * 친구를 추가할 수 있는 QR코드 이미지를 표시하는 이미지뷰
     */
    private ImageView qrCodeImageView = null;

    /**
     * QR코드 리더 항목을 표시하는 텍스트 뷰
     */
    private TextView qrCodeReaderText = null;

    /**
     * 유저 프로필 이미지를 로딩한다.
     */
    private void loadProfileImage(){
        // 뷰 초기화
        profileImageView = (ImageView) findViewById(R.id.iv_profile_img);
        // These views are bound here rather than in a separate method. bindClickListeners
        // therefore depends on this method having run first, or it would dereference null fields.
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        qrCodeImageView = (ImageView) findViewById(R.id.iv_qr_code_img);
        qrCodeReaderText = (TextView) findViewById(R.id.tv_qr_code_reader);

        new LoadingDialog(this);

        // The radius is the profile width dimension divided by 2.2 and truncated. For example, 100
        // px gives 45.45, stored as 45, which makes the corners nearly half the side.
        int radius = (int) (this.getResources().getDimension(R.dimen.group_profile_width) / 2.2f);

        // CenterCrop runs before RoundedCorners, so the corners are cut from the already cropped
        // image.
        BitmapTransformation[] arr = new BitmapTransformation[] { new CenterCrop(), new RoundedCorners(radius)};

        // Glide.with(this) ties the load to this activity's lifecycle. The placeholder shows until
        // the bundled drawable is decoded.
        Glide.with(this)
                .load(R.drawable.test_pfpic_01)
                .transform(arr)
                .placeholder(R.drawable.ico_myaccount_rect)
                .into(profileImageView);
    }

    private void setupBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this);
        // Inflated with no parent because setContentView below places it inside the sheet.
        View sheetView = getLayoutInflater().inflate(R.layout.view_qr_code_bottom_sheet, null);

        // Each of the four buttons is routed to this activity's onClick.
        sheetView.findViewById(R.id.btn_qr_code_bottom_reset).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_qr_code_bottom_share).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_qr_code_bottom_save_to_album).setOnClickListener(this);
        sheetView.findViewById(R.id.btn_qr_code_bottom_cancle).setOnClickListener(this);

        bottomSheetDialog.setContentView(sheetView);
    }

    private void bindClickListeners() {
        // Must run after loadProfileImage, which binds all four of these views.
        profileImageView.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        qrCodeImageView.setOnClickListener(this);
        qrCodeReaderText.setOnClickListener(this);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar); // action bar
        // toolbar 지정
        setSupportActionBar(toolbar);

        // As in the other setting screens, this single flag clears the default title and home
        // display.
        getSupportActionBar().setDisplayOptions(16); // DISPLAY_SHOW_CUSTOM
        // This toolbar layout supplies the menu button looked up below, along with the title and
        // back views.
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_qr_code);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(p);

        TextView title = toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        ImageView menuBtn = toolbar.findViewById(R.id.btn_show_qr_code_bottom_menu);

        title.setText(R.string.mypage_add_friend_qr_code_title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works only because onCreate calls setupBottomSheet before setupToolbar, so
                // the dialog exists before this button can be tapped.
                bottomSheetDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back: {
                finish();
                break;
            }
            case R.id.btn_qr_code_bottom_reset: {
                // Dismissing is the only effect of each sheet button; the reset, share and save
                // cases behave the same as cancel.
                bottomSheetDialog.dismiss();
                break;
            }
            case R.id.btn_qr_code_bottom_share: {
                bottomSheetDialog.dismiss();
                break;
            }
            case R.id.btn_qr_code_bottom_save_to_album: {
                bottomSheetDialog.dismiss();
                break;
            }
            case R.id.btn_qr_code_bottom_cancle: {
                bottomSheetDialog.dismiss();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);

        // The sheet is built first because the toolbar's menu listener refers to it, and
        // loadProfileImage has to run before bindClickListeners.
        setupBottomSheet();
        setupToolbar();
        loadProfileImage();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {

        LogUtils.logDebug(TAG, "onDestory()");

        // The references are cleared before super.onDestroy; a click arriving afterwards would
        // find these fields null.
        toolbar = null; // 툴바
        bottomSheetDialog = null;
        profileImageView = null;
        nicknameText = null;
        qrCodeImageView = null;
        qrCodeReaderText = null;

        super.onDestroy();
    }
}
