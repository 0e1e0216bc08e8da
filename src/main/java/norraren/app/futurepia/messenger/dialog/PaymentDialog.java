/*
 * Asks for a password before a purchase and hands the purchase details to a caller callback once
 * the server accepts the password. The constructor shows the title and the product's name and
 * formatted price, and sets up a masked password field. It wires the cancel and pay buttons only
 * when a product is given. Pay reads the field, stores the password and sends a check through
 * InfoManager while a LoadingDialog is shown. The response handler hides the loader and asks the
 * same InfoManager's request to judge the reply; on success it packs product fields, the user id
 * and the password into a ContactRecord for the callback, then closes the dialog.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.dto.ContactRecord;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.ItemData;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 결제 다이얼로그
 */
public class PaymentDialog extends Dialog implements View.OnClickListener {
    // 인터페이스
    public interface OnPaymentReadyListener {
        /**
         * Called only from the response handler, after the password check succeeds while a product
         * is set.
         */
        void onPaymentReady(ContactRecord record);
    }
    /**
     * If null, a successful check still builds the record, but nothing receives it and the dialog
     * stays open.
     */
    private OnPaymentReadyListener callback;

    /**
     * Created once per dialog and reused for every password check.
     */
    private LoadingDialog progressDialog = null;

    // 구매할 아이템
    private ItemData product;

    /**
     * Holds the last submitted password so the asynchronous handler can copy it into the record.
     * Each pay click replaces it, and the handler reads whatever value is stored when the reply
     * arrives.
     */
    private String password = null;

    // 생성자
    public PaymentDialog(Context context, String title, ItemData product, OnPaymentReadyListener callback) {
        super(context);

        this.product = product;
        this.callback = callback;

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_payment);

        // 다이얼로그 사이즈
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // 닫기 버튼
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // 진행 다이얼로그
        progressDialog = new LoadingDialog(getContext());

        // 타이틀
        TextView titleText = (TextView)findViewById(R.id.tv_payment_dialog_title);
        titleText.setText(title);

        // 아이템 설정
        if (product != null) {
            // 상품 이름
            TextView skuNameText = (TextView)findViewById(R.id.tv_payment_dialog_product);
            skuNameText.setText(product.getValue());

            // 가격
            TextView priceText = (TextView)findViewById(R.id.tv_payment_dialog_product_cost);
            // The price comes from product.getLevel() and uses the same grouping pattern as other
            // amounts. For example, 1234.5 shows as 1,234.5 with the default locale's separators.
            BigDecimal amount = new BigDecimal(product.getLevel());
            DecimalFormat df = new DecimalFormat("#,###.########");
            priceText.setText(df.format(amount));

            // 취소 & 구매 버튼
            ((TextView)findViewById(R.id.tv_payment_dialog_cancel)).setOnClickListener(this);
            ((TextView)findViewById(R.id.tv_payment_dialog_payment)).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The field is read at click time, so its setup further down the constructor
                    // does not need to run first.
                    EditText editText = findViewById(R.id.ed_input);
                    String hint = editText.getText().toString();

                    // An empty field stops here and sends no request; the dialog stays open for
                    // another try.
                    if(hint == null || hint.isEmpty()) {
                        editText.setFocusable(true);
                        return;
                    }
                    else {
                        // Stored before the request is sent, so the success handler copies this
                        // same value.
                        password = hint;
                        submitPayment(password);
                    }
                }
            });
        }

        // 에디트 텍스트
        EditText editText = findViewById(R.id.ed_input);
        // A masked, single-line text input limited to 100 characters and cleared. It is set up
        // even when product is null.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setSingleLine();
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        editText.setText("");
    }

    /**
     * 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        Context context = getContext();
        if (context instanceof Activity) {
            // Dismiss하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && isShowing()) {
                // Activity가 살아 있으면서 show상태인 경우만 dismiss 진행.
                super.dismiss();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 dismiss 진행
            super.dismiss();
        }
    }

    /**
     * 패스워드 확인요청
     */
    private void submitPayment(String password) {
        if(getContext() != null) {
            // 세션 키
            UserManager manager = new UserManager();
            // The key returned by UserManager is sent as the user id of the check request.
            String accountName = manager.getKey(getContext());

            // 패스워드 확인요청
            PasswordCheckRequest request = new PasswordCheckRequest();
            request.setUserId(accountName);
            request.setPassword(password);

            if(progressDialog != null) {
                // The loading dialog stays up until the response handler dismisses it.
                progressDialog.show();
            }

            InfoManager infoManager = new InfoManager();
            // The same InfoManager is passed to the handler because its getRequest is what
            // interprets the reply.
            infoManager.checkPassword(request, createCheckPasswordHandler(infoManager));
        }
    }

    /**
     * 패스워드 요청 핸들러
     */
    private ResponseListener createCheckPasswordHandler(InfoManager infoManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.logInfo("PaymentDialog", "## getCheckPasswordHandler");

                // 진행 다이얼로그 닫기
                if (progressDialog != null) {
                    // Hidden before the reply is parsed, so the loader closes whether the check
                    // passes, fails or throws.
                    progressDialog.dismiss();
                }

                // If handleResponse returns null, unboxing in the if throws and ends up in the
                // catch, the same as a parse error.
                try {
                    // 패스워드 요청 결과 확인
                    Boolean check = infoManager.getRequest().handleResponse(getContext(), json, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    // 패스워드 일치인 경우 구매요청 콜백
                    if(check) {
                        // 구매정보 생성
                        if (getContext() != null && product != null) {
                            // Filled only for a true check with a product present; each field is
                            // mapped as marked on its line.
                            ContactRecord record = new ContactRecord();
                            record.setFirstName(product.getHint());            // 이름 = hint
                            record.setLastName(product.getLabel());            // 성 = label
                            record.setPhone(new UserManager().getUserId(getContext())); // 핸드폰 = userId
                            record.setAddress(password);                       // 주소 = 패스워드
                            record.setCity(String.valueOf(product.getLevel())); // 시 = level
                            record.setZipCode(product.getKey());               // 우편번호 = key
                            record.setCountry(product.getValue());             // 국가 = value

                            // 구매요청 콜백
                            if (callback != null) {
                                callback.onPaymentReady(record);
                                // Dismissed after the callback returns, so the callback runs while
                                // this dialog is still showing.
                                dismiss();
                            }
                        }
                    }
                }
                // 예외 발생
                catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "PaymentDialog", e, "getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * 클릭 이벤트 처리
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the cancel text uses this listener; the pay button has its own
        // DebouncedClickListener.
        switch (id) {
            case R.id.tv_payment_dialog_cancel:
                dismiss();
                break;
        }
    }

    /**
     * 다이얼로그 보이기
     */
    @Override
    public void show() {
        Context context = getContext();
        // Shows only if the dialog is hidden and its Activity is not finishing; other contexts
        // always show.
        if (context instanceof Activity) {
            // show하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && !isShowing()) {
                // Activity가 살아 있으면서 dismiss상태인 경우만 show 진행.
                super.show();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 show 진행
            super.show();
        }
    }
}
