/*
 * Shows a dialog for choosing a bet amount with an edit field and plus and minus buttons, loads
 * the user's balance from the server, and on confirm sends the bet through ForkManager. The text
 * of editInput is the shared state: the watcher, the stepper buttons and the confirm handler all
 * read it and rewrite it. The watcher recomputes both button states on every text change. On
 * confirm the amount is checked against the balance text filled in by loadSnacBalance; when the
 * server accepts the bet, the dialog closes and OnBetSuccessListener fires.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkListFilter;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class BettingDialog extends Dialog implements View.OnClickListener {
    
    // Listeners
    private OnCancelListener cancelListener;
    /**
     * Called after the server accepts the bet, once the dialog has been dismissed.
     */
    private OnBetSuccessListener betListener;

    /**
     * Shown while the bet request runs and dismissed first thing in its callback.
     */
    private LoadingDialog loadingDialog;

    // Config
    private boolean dismissOnCancel = true;
    /**
     * When true, the cancel button also hides the soft keyboard, using the edit field's window
     * token.
     */
    private boolean hideKeyboardOnCancel = false;

    /**
     * submitBet sends nothing unless coinType is non-null and forkId is above 0, so the default -1
     * blocks betting.
     */
    private FeedTypes.Answer coinType = null;
    private int forkId = -1;
    /**
     * Bounds and increment for the amount: 100 to 10,000 in steps of 100.
     */
    private long minAmount = 100;
    private long maxAmount = 10*1000l;
    private long step = 100;
    
    // temp value
    private String lastAmount = null;
    
    /**
     * lastAmount holds the text this watcher last wrote back. Because setText inside onTextChanged
     * fires the watcher again, the equality check is what ends that loop.
     */
    TextWatcher amountWatcher = new TextWatcher() {
		
        @Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Empty text is left alone, so clearing the field does not snap it back to a number.
        	if(! TextUtils.isEmpty(s.toString()) && ! s.toString().equals(lastAmount)) {
                EditText amount = (EditText) findViewById(R.id.editInput);
                
                BigDecimal _amount = null;
    		
				try {
					String rawValue = s.toString();
					_amount = new BigDecimal(rawValue) ;
				} catch (NumberFormatException e) {
					// Text BigDecimal cannot parse, such as "1a", is treated as minAmount and the
					// minus button is disabled.
					_amount = new BigDecimal(minAmount);
		            ((ImageView) findViewById(R.id.iv_btn_minus)).setEnabled(false);

				}
                
                ImageView minus = (ImageView) findViewById(R.id.iv_btn_minus);
	            // Comparisons are inclusive: at or below minAmount the minus button is disabled. A
	            // value below the minimum is not raised here, so typing 50 keeps 50.
	            if(_amount.compareTo(new BigDecimal(minAmount)) == -1 || _amount.compareTo(new BigDecimal(minAmount)) == 0)
	                minus.setEnabled(false);
	            else
	                minus.setEnabled(true);
		        	                
	            ImageView plus = (ImageView) findViewById(R.id.iv_btn_plus);
		        // At or above maxAmount the value is replaced by maxAmount and plus is disabled.
		        // Typing 12000 turns the field into 10000.
		        if(_amount.compareTo(new BigDecimal(maxAmount)) == 1 || _amount.compareTo(new BigDecimal(maxAmount)) == 0) {
		        		_amount = new BigDecimal(maxAmount);
		        		plus.setEnabled(false);
		        }
			    else
			    		plus.setEnabled(true);
		        // Set before setText so that the nested watcher call sees the same text and
		        // returns at once.
		        lastAmount = _amount.toString();
		        // 0000 -> 0으로 나와서 이렇게 처리함.
		        amount.setText(lastAmount);
		        // Rewriting the text would otherwise leave the cursor away from the end.
		        amount.setSelection(lastAmount.length());
		        
	        }
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		@Override
		public void afterTextChanged(Editable arg0) {
		}

    };
    
    public BettingDialog(Context context, FeedTypes.Answer coinType, int forkId, OnCancelListener cancelListener, OnBetSuccessListener betListener) {
        super(context);
        this.setup(context, coinType, forkId, cancelListener, betListener);
    }

    private void setup(Context context, FeedTypes.Answer coinType, int forkId, OnCancelListener cancelListener, OnBetSuccessListener betListener) {

        this.loadingDialog = new LoadingDialog(context);
        // Back and outside touches do not close the dialog; the cancel button is the way out.
        this.setCancelable(false);

        this.cancelListener = cancelListener;
        this.betListener = betListener;
        this.coinType = coinType;
        this.forkId = forkId;

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_betting);
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        EditText amount = (EditText) findViewById(R.id.editInput);
        // The starting text "100" is set before the watcher is attached, so the watcher does not
        // run for it. That is why the button states are computed by hand below.
        amount.setText(String.valueOf(step));
        amount.addTextChangedListener(amountWatcher);
        moveCursorToEnd();

        ImageView minus = (ImageView) findViewById(R.id.iv_btn_minus);
        minus.setOnClickListener(this);
        ImageView plus = (ImageView) findViewById(R.id.iv_btn_plus);
        plus.setOnClickListener(this);

        BigDecimal _amount = null;
        try{
        		_amount = new BigDecimal(amount.getText().toString());
        }catch (NumberFormatException e) {
        		// Fallback used when the starting text does not parse. With the default text
        		// "100", minus starts disabled and plus enabled.
        		_amount = new BigDecimal(100);
        }
        
        if(_amount.compareTo(new BigDecimal(minAmount)) == -1 || _amount.compareTo(new BigDecimal(minAmount)) == 0)
            minus.setEnabled(false);
        else
            minus.setEnabled(true);

        if(_amount.compareTo(new BigDecimal(maxAmount)) == 1 || _amount.compareTo(new BigDecimal(maxAmount)) == 0)
            plus.setEnabled(false);
        else
    		plus.setEnabled(true);
        
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.li_right).setOnClickListener(this);
        
        // Runs last and asynchronously; until the response arrives, tv_amount keeps whatever the
        // layout holds.
        loadSnacBalance();
    }
    
    /**
     * Requests the account block for the stored user key. On success it writes the balance with
     * grouping and up to eight decimals, for example 12345.5 becomes "12,345.5" in a locale that
     * groups with commas.
     */
    private void loadSnacBalance() {
    	    			UserManager userManager = new UserManager();
    	    			
    	    			ChatBadge data = new ChatBadge();
    	    			String userKey = userManager.getKey(this.getContext());	
    	    			data.setUserKey(userKey);
    	    			
    	    			userManager.getMyAccountBlock(data, new ResponseListener() {
    	    	    			
    				@Override	
    				public void onResponse(final JSONObject response) {
    					TextView tv = (TextView) findViewById(R.id.tv_amount);
    					try {
    			    			
    			    			CmdParam cmdParam = userManager.getHttpRequest();
    			            		// The result map holds a ChatAccounts under user_block_info
    			            		// only when handleResponse reports success; otherwise the
    			            		// balance text is left unchanged.
    			            		if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
    			            			ChatAccounts accounts = (ChatAccounts) cmdParam.getResult().get("user_block_info");
    			            			
    			            			tv.setText(new DecimalFormat("#,###.########").format(new BigDecimal(accounts.getSnacBalance())));
    			            			
    			            		}
    					} catch (NumberFormatException e) {
    						  // A balance string that does not parse is shown as a formatted 0.
    						  BigDecimal _amount = new BigDecimal(0);
    		    			 	tv.setText(new DecimalFormat("#,###.########").format(_amount));
    		    			 	
    					} catch(final Exception e) {
    						 // Any other failure is logged and the zero string resource is shown.
    						 LogUtils.logConnectError(BettingDialog.this.getContext(), "BettingDialog", e, "getSNACBalance()");
    						 tv.setText(R.string.common_num_zero);
    					}
    		        
    		       
    				}
    			});
    }

    /**
     * Fills the ForkListFilter: the lowercase coin name as search, the amount as title, forkId as
     * page and getPwCrypto as memo. It then sends the request with the loading dialog showing.
     */
    private void submitBet(String title) {
    			if(coinType != null && forkId > 0) {
				UserManager userManager = new UserManager();
	    			ForkListFilter data = new ForkListFilter();
	    			
	    			data.setKey(userManager.getKey(getContext()));
	    			data.setSearch(coinType.name().toLowerCase());
	    			data.setTitle(title);
	    			data.setPage(forkId); 
	    			data.setMemo(userManager.getPwCrypto(getContext()));
	    			
	    			// Avoids calling show on a loading dialog that is already visible.
	    			if(loadingDialog != null && !loadingDialog.isShowing()) {
	    				loadingDialog.show();
	    			}
	    			ForkManager forkManager = new ForkManager();
	    			
	    			forkManager.registerForkBet(data, createBetCallback(forkManager));
    			}

    }
    
    /**
     * The loading dialog is dismissed before the response is inspected, so it closes on failure
     * too. Exceptions while handling the response are logged, and the bet dialog stays open.
     */
    private ResponseListener createBetCallback(ForkManager forkManager) {
    		return new ResponseListener() {
    			  @Override
  			public void onResponse(JSONObject response) {
  				if(loadingDialog != null) 
  					loadingDialog.dismiss();
  		        try {
  		   
  		        CmdParam cmdParam = forkManager.getRequest();
  		        if (cmdParam.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
  		        		cmdParam.getResult();
  		        	
  		        		dismiss();
  		        		betListener.onBetSuccess();
  		            
  		        }
  		    		
  		        } catch(final Exception e) {
  		        		LogUtils.logConnectError(BettingDialog.this.getContext(), "BettingDialog", e, "registerForkBetHandler");
  		        } 
 			  }
    			
		};
  
    }

	@Override
	public void dismiss() {
		 // When the context is an Activity, super.dismiss runs only if that activity is not
		 // finishing and this dialog is showing; any other context always dismisses.
		 Context context = getContext();
		 if(context instanceof Activity ) {
		     if( (!((Activity)context).isFinishing() && isShowing() ) )   
		    	 	super.dismiss();
	     } else
	    	 super.dismiss();
	}

	public void moveCursorToEnd() {
	  EditText yourEditText= (EditText)findViewById(R.id.editInput);
	  // Puts the cursor after the last character of the amount field.
	  yourEditText.setSelection(yourEditText.getText().length());
	}

    
    @Override
    public void onClick(View v) {
        ImageView plus = (ImageView) findViewById(R.id.iv_btn_plus);
        ImageView minus = (ImageView) findViewById(R.id.iv_btn_minus);
        EditText amount = (EditText) findViewById(R.id.editInput);
        TextView amount_snac = (TextView) findViewById(R.id.tv_amount);
        
        BigDecimal _amount = null;
        BigDecimal _amount_snac = null;

        
        switch (v.getId()) {
        		case R.id.li_right: {
        			 
                 // Spaces are stripped from both the entered amount and the displayed balance
                 // before parsing.
                 String amountStr = amount.getText().toString().replace(" ", "");
                 String snacAmountStr = amount_snac.getText().toString().replace(" ", "");
             
                 try {
                	 
                	 // In Vietnamese, '.' groups digits and ',' marks decimals, so dots are
                	 // dropped and commas become dots: "1.234,5" becomes "1234.5". Elsewhere
                	 // commas are dropped: "1,234.5" becomes "1234.5".
                	 if (AppUtils.isVietnamese(getContext())  ) {
                		 amountStr = amountStr.replaceAll("\\.", "");
                		 amountStr = amountStr.replaceAll(",", "\\.");
                		 snacAmountStr = snacAmountStr.replaceAll("\\.", "");
                		 snacAmountStr = snacAmountStr.replaceAll(",", "\\.");
                	 } else {
                	    	amountStr = amountStr.replaceAll(",", "");
                	   		snacAmountStr = snacAmountStr.replaceAll(",", "");
                	 }
                	 
                	 _amount = new BigDecimal(amountStr);
                	 _amount_snac = new BigDecimal(snacAmountStr);
                	 
                 } catch (NumberFormatException e) {
                	 // If either the amount or the balance text does not parse, the click does
                	 // nothing.
                	 return;
                 }
                 
                 // An amount larger than the displayed balance shows an info dialog, and no
                 // request is sent.
                 if(_amount.compareTo((_amount_snac)) > 0 ) {
                	 	InfoDialog infoDialog = new InfoDialog(getContext(), R.string.fork_not_have_balance, 1, null);
		    			infoDialog.show();
		    			return;
                 }
                 
                 submitBet(_amount.toString());
        			break;
        		}
            case R.id.iv_btn_plus:
            		 // A null, empty or blank field is treated as "0"; the condition reduces to
            		 // the text being non-null and not blank.
            		 String amountPStr =  amount.getText() != null && (amount.getText() == null || amount.getText().toString().trim().equals("") == false) ? amount.getText().toString() : String.valueOf(0) ;
            		 try {
            		 _amount = new BigDecimal(amountPStr);
            		 // Adds one step, then clamps. 9950 + 100 = 10050 is clamped to 10000 with
            		 // plus disabled. The setText below fires the watcher, which recomputes both
            		 // buttons with inclusive bounds.
            		 _amount = _amount.add(new BigDecimal(step));
            		
            		 // 최소값보다 작으면 최소값으로 처리
            		 BigDecimal comparisonVal = new BigDecimal(minAmount);
            		 if(_amount.compareTo(comparisonVal) == -1)  {
                     minus.setEnabled(false);
                     _amount = comparisonVal;
                 }
            		 else
                     minus.setEnabled(true);
                
            		 comparisonVal = new BigDecimal(maxAmount);
                 if(_amount.compareTo(comparisonVal) == 1) {
                     plus.setEnabled(false);
                     _amount = comparisonVal;
                 } else
            				plus.setEnabled(true);
                
                 amount.setText(_amount.toString());
                 moveCursorToEnd();
                 } catch (NumberFormatException e) {
                 }
                 break;
            case R.id.iv_btn_minus:
            		String amountMStr = amount.getText() != null && (amount.getText() == null || amount.getText().toString().trim().equals("") == false) ? amount.getText().toString() : String.valueOf(0) ;
            		 try {
	            		 _amount = new BigDecimal(amountMStr);
	            		 // Subtracts one step and raises results below the minimum to minAmount:
	            		 // 150 - 100 = 50 becomes 100 with minus disabled.
	            		 _amount = _amount.subtract(new BigDecimal(step));
	            		 
	            		 BigDecimal comparisonVal = new BigDecimal(minAmount);
	            		 if(_amount.compareTo(comparisonVal) == -1) {
	                    minus.setEnabled(false);
	                    _amount = comparisonVal;
	            		 }
	             	 else
	                    minus.setEnabled(true);
	                
	             	 comparisonVal = new BigDecimal(maxAmount);
	             	 if(_amount.compareTo(comparisonVal) == 1) {
	                    plus.setEnabled(false);
	                    _amount = comparisonVal;
	             	 }
	             	 else
	                		plus.setEnabled(true);
	             	 
	                amount.setText(_amount.toString());
	                moveCursorToEnd();
	                // Leaves the switch on success; the later break is reached only after a
	                // NumberFormatException.
	                break;	
            		 } catch (NumberFormatException e) {
            			 // 우선 아무 처리 안함. 취소 처리 추가 필요한지?
            		 }
                break;
            case R.id.tv_left:
                // 왼쪽버튼은 취소버튼
                if(cancelListener != null) {
                    // The listener runs before the dialog is dismissed.
                    cancelListener.onCancel();
                }
                // dismissOnCancel starts true.
                if(dismissOnCancel) {
                	dismiss();
                }
                if(hideKeyboardOnCancel) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
                    imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
        
    }   
    
    @Override
    public void show() {
        Context context = getContext();
        if(context instanceof Activity ) {
            if(((Activity)context).isFinishing() && !isShowing())   
                super.show();
        } else
       	 super.show();
    }

    
    /**
     * Notified when the cancel button is tapped.
     */
    public interface OnCancelListener {
        public void onCancel();
    }

    /**
     * Notified after a bet request succeeds.
     */
    public interface OnBetSuccessListener {
    	   public void onBetSuccess();
    }
    
}
