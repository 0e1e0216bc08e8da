/*
 * Builds non-cancelable information dialogs from a layout resource, picking the content setup from
 * which constructor runs and from InfoDialogType. Every path that shows content goes through
 * setContentLayout, which removes the title, makes the window background transparent and stretches
 * the window to full width before the setup method looks up its views. The setup methods then fill
 * in text and wire their buttons to dismiss. show and dismiss are overridden so that, for a dialog
 * owned by an Activity, calls made while that Activity is finishing, or repeated calls, do
 * nothing.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;

public class InfoDialog2 extends Dialog {
    /**
     * Chooses the content setup in the typed constructors; each constructor handles only some of
     * these values.
     */
    public enum InfoDialogType {
        MINING_INFO,
        MINING_REFUSE,
        DEPOSIT_INFO,
    }

    /**
     * The layout must contain btn_close, because setupSimpleLayout wires it to dismiss with no
     * null check.
     */
    public InfoDialog2(Context context, int layout) {
        super(context);

        setupSimpleLayout(context, layout);
    }

    /**
     * The layout is inflated for any type, but only MINING_REFUSE gets text and button handlers;
     * with any other type the layout appears with nothing wired.
     */
    public InfoDialog2(Context context, String contents, int layout, InfoDialogType type) {
        super(context);

        setContentLayout(layout);

        switch (type) {
            case MINING_REFUSE:
                setupRefuseContent(context, contents);
                break;
        }
    }

    /**
     * MINING_REFUSE reaches the default branch here, so no content view is set at all for it.
     */
    public InfoDialog2(Context context, InfoDialogType type) {
        super(context);

        switch (type) {
            case MINING_INFO:
                setContentLayout(R.layout.dialog_mining_feed_info);
                setupMiningInfo(context);
                break;
            case DEPOSIT_INFO:
                setContentLayout(R.layout.dialog_deposit_info);
                setupDepositInfo(context);
                break;
            default:
                break;
        }
    }

    /**
     * The address shown and copied is whatever UserManager.getUserId returns for this context; the
     * copy button is wired only when tv_wallet_address exists in the layout.
     */
    private void setupDepositInfo(Context context) {
        if (context == null)
            return;

        setCancelable(false);

        TextView tv = findViewById(R.id.tv_wallet_address);
        String walletAddress = null;

        if (tv != null) {
            walletAddress = new UserManager().getUserId(context);
            tv.setText(walletAddress);

            // walletAddress is assigned twice, so it is not effectively final and the anonymous
            // listener cannot capture it; this final copy can be captured.
            final String address = walletAddress;

            findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.copyToClipboard(context, address);
                }
            });
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupSimpleLayout(Context context, int layoutId) {
        setCancelable(false);

        setContentLayout(layoutId);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupMiningInfo(Context context) {
        if (context == null)
            return;

        setCancelable(false);

        TextView textView = findViewById(R.id.tv_enable_condition);

        if (textView != null) {
            // Html.fromHtml turns the markup in the string resource into styled text.
            textView.setText(Html.fromHtml(context.getString(R.string.mining_info_dialog_enable_condition)));
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupRefuseContent(Context context, String contents) {
        if (context == null)
            return;

        setCancelable(false);

        TextView tvContents = findViewById(R.id.tv_contents);

        if (tvContents != null) {
            // Lets refusal text longer than the view scroll inside the TextView itself.
            tvContents.setMovementMethod(new ScrollingMovementMethod());

            // Null or empty contents hide the text view, leaving only the buttons.
            if (contents != null && !contents.isEmpty()) {
                tvContents.setText(contents);
            } else {
                tvContents.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setContentLayout(int layout) {
        // Android rejects a window feature request made after content is added, so this must run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(layout);

        // Full width, with the height fitting the content; the changed attributes take effect
        // through setAttributes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        Context context = getContext();

        // The guard applies only to Activity contexts; with any other context super.dismiss always
        // runs.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }

            if(!this.isShowing()) {
                return;
            }
        }

        super.dismiss();
    }

    @Override
    public void show() {
        Context context = getContext();

        // Same guard as dismiss: a finishing Activity or an already visible dialog makes show a
        // no-op.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }

            if(this.isShowing()) {
                return;
            }
        }

        super.show();
    }
}
