/*
 * Drives a RecyclerView chat screen: ChatAdapter keeps the message rows and room state, and
 * MessageViewHolder turns each ChatMessage into one row of the single row_chat layout. That row is
 * a "my" bubble, an "other" bubble, a centered system notice, or nothing. Binding runs from
 * onBindViewHolder to bindTo, which chooses a path with getChatType, hides every child view, fills
 * only the views the message needs, and decides the date header last. The list first passed to
 * setChatInfoList is both kept in chatInfoList and submitted, so the later add, delete and update
 * methods change that list and then send notifyItem calls. Adapter fields such as myUserIdx,
 * chatRoomUsers, hitCountArray, urlPreviewMap, the search settings and the last-read idx are
 * shared by all holders and read on every bind, so the host sets them before rows bind. User
 * actions leave the adapter through ChatEventListener.
 */
package norraren.app.futurepia.messenger.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.WebActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.chat.parser.SystemMessageParser;
import norraren.app.futurepia.messenger.network.message.request.ConversationDetail;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomAction;
import norraren.app.futurepia.messenger.chat.MessageCounter;
import norraren.app.futurepia.messenger.chat.MessageStats;
import norraren.app.futurepia.messenger.chat.MessageType;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.model.contact.ContactInfo;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * <p>ChatAdapter binds the chat messages of a chat room ({@link ChatMessage}) to the rows of a RecyclerView.</p>
 * <p><i>Member Variables</i></p>
 * <ol><li>{@link #chatInfoList} chats list to bind</li></ol>
 */
public class ChatAdapter extends ListAdapter<ChatMessage, RecyclerView.ViewHolder> {
	/**
	 * Rows in adapter order. After the first setChatInfoList this is the same list object given to
	 * submitList, so index i here is adapter position i. The add and delete methods change it
	 * directly and then send notifyItem calls. It is null until set and again after clearAll.
	 */
	private List<ChatMessage> chatInfoList = null;
    /**
     * Compared with each message's getRetryCount() to choose the "my" layout or the "other"
     * layout. Set it through setMyUserIdx before rows bind; until then it is 0.
     */
    private int myUserIdx;
    /**
     * Filled by putHitCounts with getMediaCount() keys and read by isHiddenMessage with a
     * message's getEditCount(), so any key present marks that row as hidden. Created on the first
     * putHitCounts call and dropped by clearAll.
     */
    private SparseIntArray hitCountArray = null;
    /**
     * Room members. getChatRoomUser searches it for a matching getMessageId(); while it is null
     * every lookup returns null, and rows fall back to the message's own name and image fields.
     */
    private List<MessageRecord> chatRoomUsers = null;
    /**
     * urlPreviewMap
     */
    HashMap<String, ContactInfo> urlPreviewMap = null;
    /**
     * Receives clicks, long clicks and bind notifications. Every call site checks it for null, so
     * an adapter without a listener still binds rows and simply drops user actions.
     */
    private ChatEventListener chatEventListener = null;
    /**
     * Read only by bindHitCount. When its room type name equals the group ChatMode name, the hit
     * count is hidden on every row.
     */
    private RoomInfo roomInfo = null;
    /**
     * getEditCount() value of the row that may carry the last-read marker. showChatLastRead sets
     * it to 0 when that row is bound and item 0 does not qualify.
     */
    private int chatLastReadIdx;
    /**
     * Passed to AppUtils.linkifyText together with searchMode on every text bind. The search
     * methods return -1 while it is null or empty.
     */
    private String searchKeyword;
    private boolean searchMode;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Adapter position to bounce on its next bind, or -1 for none. bounceViewHolder sets it back
     * to -1 after one bounce, so the request is used up once.
     */
    private int bounceViewPos = -1;
    /**
     * Callbacks the adapter sends to the host, which registers them with setChatEventListener.
     * onProfileClick receives the clicked message's getRetryCount() value, and onHitCountUpdated
     * receives only the messages whose read count was written.
     */
    public interface ChatEventListener {
        void onReject(ConversationDetail conversation);
        void onApprove(ConversationDetail conversation);
        void onSystemInviteClick(ConversationDetail conversation);
        void onProfileClick(int chatInfo);
        void onMyLayoutClick(ChatMessage myTVRC);
        void onOtherLayoutClick(ChatMessage myTVRC);
        void onMyLayoutLongClick(View v, ChatMessage chatInfo);
        void onOtherLayoutLongClick(View v, ChatMessage chatInfo);
        void onShowAllClick(ChatMessage chatInfo);
        void onHitCountUpdated(List<ChatMessage> chatInfos);
        void onFirstItemBound();
        void onBindStart();
    }

    /**
     * One chat row. Both the "my" and "other" layouts plus the system views live in one layout, so
     * every bind shows some views and hides the rest instead of inflating per type.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        final ChatAdapter chatAdapter = ChatAdapter.this;
    	/**
    	 * Pixel width that setImageViewSize gives to non-sticker images; it is 200dp converted
    	 * once when the holder is created.
    	 */
    	private int imageMaxSize = 0;
    	/**
    	 * Parsed form of the last system message bound to this holder. Only bindToSystem sets it.
    	 * The approve, reject and invite click handlers read it and do nothing while it is null.
    	 */
    	private ConversationDetail conversation;
    	/**
    	 * Set when a message text view reports a long click, and used up by the touch listeners on
    	 * the next ACTION_UP, which then send the long-click callback.
    	 */
    	private boolean isLongClicked;
        /**
         * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday
         * (7) to index 6.
         */
        private int[] dayNameResIds = new int[] {R.string.chat_day_sun, R.string.chat_day_mon, R.string.chat_day_tue,
            R.string.chat_day_wed, R.string.chat_day_thu, R.string.chat_day_fri, R.string.chat_day_sat};
    	private View rootLayout;
        private View topDateLayout;
        private TextView topDateText;
        private TextView enterLeaveInviteText;
        private View rejectButton;
        private View approvalButton;
        private View otherLayout;
        private View myLayout;
        private ImageView otherProfileImg;
        private View otherContent;
        private View otherReplyUserAndMessage;
        private TextView otherReplyUser;
        private View otherReplyBar;
        private TextView otherReplyContentText;
        private ImageView otherReplyContentImage;
        private ImageView otherReplyContentImageCover;
        private TextView otherContentText;
        private View otherShowAll;
        private ImageView otherContentMediaIcon;
        private ImageView otherContentImage;
        private TextView otherUser;
        private TextView otherHitCount;
        private TextView otherDate;
        private ImageView otherStickerUp;
        private ImageView otherStickerDown;
        private LinearLayout otherLinkedPreview;
        private View otherLinkedPreviewView;
        private ImageView otherLinkedPreviewImage;
        private TextView otherLinkedPreviewTitle;
        private TextView otherLinkedPreviewContent;
        private TextView otherLinkedPreviewUrl;
        private View myReplyBar;
        private View myReplyUserAndMessage;
        private TextView myReplyUser;
        private View myContent;
        private TextView myReplyContentText;
        private ImageView myReplyContentImage;
        private ImageView myReplyContentImageCover;
        private View myContentBalloon;
        private TextView myContentText;
        private View myShowAll;
        private ImageView myContentMediaIcon;
        private ImageView myContentImage;
        private TextView myHitCount;
        private TextView myDate;
        private ImageView myStickerUp;
        private ImageView myStickerDown;
        private LinearLayout myLinkedPreview;
        private View myLinkedPreviewView;
        private ImageView myLinkedPreviewImage;
        private TextView myLinkedPreviewTitle;
        private TextView myLinkedPreviewContent;
        private TextView myLinkedPreviewUrl;
        private TextView hiddenMessage;
        private TextView lastRead;

        /**
         * Reused by every formatDate call and emptied with setLength(0) first, so one builder per
         * holder serves all date headers.
         */
        private StringBuilder dateBuilder;

        /**
         * Looks up each child view once. Because RecyclerView reuses the holder for many messages,
         * the listeners added at the end are also attached once, and they read the current message
         * through getAdapterPosition when they fire.
         */
        public MessageViewHolder(View itemView) {
        	super(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            topDateLayout = itemView.findViewById(R.id.top_date_layout);
            topDateText = itemView.findViewById(R.id.top_date);
            enterLeaveInviteText = itemView.findViewById(R.id.enter_leave_invite_layout);
            rejectButton = itemView.findViewById(R.id.reject);
            approvalButton = itemView.findViewById(R.id.approval);
        	otherLayout = itemView.findViewById(R.id.other_layout);
        	myLayout = itemView.findViewById(R.id.my_layout);
            otherProfileImg = itemView.findViewById(R.id.other_profile_img);
            otherContent = itemView.findViewById(R.id.other_content);
            otherReplyUserAndMessage = itemView.findViewById(R.id.other_reply_user_and_message);
            otherReplyUser = itemView.findViewById(R.id.other_reply_user);
            otherReplyBar = itemView.findViewById(R.id.other_reply_bar);
            otherReplyContentText = itemView.findViewById(R.id.other_reply_content_text);
            otherReplyContentImage = itemView.findViewById(R.id.other_reply_content_image);
            otherReplyContentImageCover = itemView.findViewById(R.id.other_reply_content_image_cover);
            otherContentText = itemView.findViewById(R.id.other_content_text);
            otherShowAll = itemView.findViewById(R.id.other_show_all);
            otherContentMediaIcon = itemView.findViewById(R.id.other_content_media_icon);
            otherContentImage = itemView.findViewById(R.id.other_content_image);
            otherUser = itemView.findViewById(R.id.other_user);
            otherHitCount = itemView.findViewById(R.id.other_hit_count);
            otherDate = itemView.findViewById(R.id.other_date);
            otherStickerUp = itemView.findViewById(R.id.other_sticker_up);
            otherStickerDown = itemView.findViewById(R.id.other_sticker_down);
            otherLinkedPreview = itemView.findViewById(R.id.other_linked_preview);
            otherLinkedPreviewView = itemView.findViewById(R.id.v_other_linked_preview);
            otherLinkedPreviewImage = itemView.findViewById(R.id.iv_other_linked_preview);
            otherLinkedPreviewTitle = itemView.findViewById(R.id.tv_other_linked_preview_title);
            otherLinkedPreviewContent = itemView.findViewById(R.id.tv_other_linked_preview_content);
            otherLinkedPreviewUrl = itemView.findViewById(R.id.tv_other_linked_preview_url);
            myReplyBar = itemView.findViewById(R.id.my_reply_bar);
            myReplyUserAndMessage = itemView.findViewById(R.id.my_reply_user_and_message);
            myReplyUser = itemView.findViewById(R.id.my_reply_user);
            myContent = itemView.findViewById(R.id.my_content);
            myReplyContentText = itemView.findViewById(R.id.my_reply_content_text);
            myReplyContentImage = itemView.findViewById(R.id.my_reply_content_image);
            myReplyContentImageCover = itemView.findViewById(R.id.my_reply_content_image_cover);
            myContentBalloon = itemView.findViewById(R.id.my_content_balloon);
            myContentText = itemView.findViewById(R.id.my_content_text);
            myShowAll = itemView.findViewById(R.id.my_show_all);
            myContentMediaIcon = itemView.findViewById(R.id.my_content_media_icon);
            myContentImage = itemView.findViewById(R.id.my_content_image);
            myHitCount = itemView.findViewById(R.id.my_hit_count);
            myDate = itemView.findViewById(R.id.my_date);
            myStickerUp = itemView.findViewById(R.id.my_sticker_up);
            myStickerDown = itemView.findViewById(R.id.my_sticker_down);
            myLinkedPreview = itemView.findViewById(R.id.my_linked_preview);
            myLinkedPreviewView = itemView.findViewById(R.id.v_my_linked_preview);
            myLinkedPreviewImage = itemView.findViewById(R.id.iv_my_linked_preview);
            myLinkedPreviewTitle = itemView.findViewById(R.id.tv_my_linked_preview_title);
            myLinkedPreviewContent = itemView.findViewById(R.id.tv_my_linked_preview_content);
            myLinkedPreviewUrl = itemView.findViewById(R.id.tv_my_linked_preview_url);
            hiddenMessage = itemView.findViewById(R.id.hidden_message);
            lastRead = itemView.findViewById(R.id.last_read);
            dateBuilder = new StringBuilder();
            // All non-sticker images are scaled to this width in setImageViewSize; their height
            // comes from the aspect ratio.
            imageMaxSize = AppUtils.dpToPx(itemView.getContext(), 200.0F);
            setClickListeners();
        }
        /**
         * A message is hidden when its getEditCount() is a key in hitCountArray. The lookup
         * default is -1, so a key stored with the value -1 reads as not hidden, and a null array
         * hides nothing.
         */
        private boolean isHiddenMessage(ChatMessage chatInfo) {
            if (hitCountArray != null) {
                int hiddenMessageIdx = hitCountArray.get(chatInfo.getEditCount(), -1);
                return hiddenMessageIdx != -1;
            }
            return false;
        }
        /**
         * Returns false for every pair of times, so each caller below takes its else branch and
         * shows the time on every row.
         */
        private boolean isSameTimeGroup(long time1, long time2) {
            return false;
        }
        /**
         * Builds the date header text from string resources. Calendar.MONTH counts from 0, so a
         * MONTH of 2 prints 3. When the language setting is Korean the order is year, month, day
         * and weekday, separated by spaces. Other languages get the weekday and a space, then
         * month, day and year, with only the resource strings between them.
         */
        private String formatDate(Calendar cal) {
            if (AppUtils.getLanguageSetting(itemView.getContext()).equals(Locale.KOREA.getLanguage())) {
                dateBuilder.setLength(0);
                dateBuilder.append(cal.get(Calendar.YEAR));
                dateBuilder.append(itemView.getResources().getString(R.string.chat_year));
                dateBuilder.append(" ");
                dateBuilder.append(cal.get(Calendar.MONTH) + 1);
                dateBuilder.append(itemView.getResources().getString(R.string.chat_month));
                dateBuilder.append(" ");
                dateBuilder.append(cal.get(Calendar.DAY_OF_MONTH));
                dateBuilder.append(itemView.getResources().getString(R.string.chat_day));
                dateBuilder.append(" ");
                dateBuilder.append(itemView.getResources().getString(dayNameResIds[cal.get(Calendar.DAY_OF_WEEK) - 1]));
            } else {
                dateBuilder.setLength(0);
                dateBuilder.append(itemView.getResources().getString(dayNameResIds[cal.get(Calendar.DAY_OF_WEEK) - 1]));
                dateBuilder.append(" ");
                dateBuilder.append(cal.get(Calendar.MONTH) + 1);
                dateBuilder.append(itemView.getResources().getString(R.string.chat_month));
                dateBuilder.append(cal.get(Calendar.DAY_OF_MONTH));
                dateBuilder.append(itemView.getResources().getString(R.string.chat_day));
                dateBuilder.append(cal.get(Calendar.YEAR));
            }
            return dateBuilder.toString();
        }
        /**
         * Fills the time view from getStatus(), compared with SendStatus ordinals. FAIL shows "X";
         * SUCCESS shows the short time of getCreatedAt(), which is in seconds and is multiplied by
         * 1000 for milliseconds; NOT_SEND_YET and SENDING show "<<". Any other status leaves the
         * view as it is, and bindTo has already set it to GONE.
         */
        private void bindSendStatusTime(ChatMessage chatInfo, TextView dateView) {
            if (chatInfo.getStatus() == SendStatus.FAIL.ordinal()) {
            	dateView.setVisibility(View.VISIBLE);
            	dateView.setText("X");
            } else if (chatInfo.getStatus() ==  SendStatus.SUCCESS.ordinal()) {
                int pos = getAdapterPosition();
            	// pos != 0 keeps getItem(pos - 1) in range for the first row.
            	if (pos != 0
                        && isSameTimeGroup(getItem(pos - 1).getCreatedAt() * 1000L, chatInfo.getCreatedAt() * 1000L)) {
            		dateView.setVisibility(View.GONE);
                } else {
                    dateView.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                    dateView.setVisibility(View.VISIBLE);
                }
            } else if (chatInfo.getStatus() == SendStatus.NOT_SEND_YET.ordinal()
                    || chatInfo.getStatus() == SendStatus.SENDING.ordinal()) {
            	dateView.setVisibility(View.VISIBLE);
            	dateView.setText("<<");
            }
        }
        /**
         * Applies the same time rule as the SUCCESS branch above but ignores the send status, so
         * messages from other users always get a time.
         */
        private void bindTimeText(ChatMessage chatInfo, TextView dateView) {
            int pos = getAdapterPosition();
            if(pos != 0
                    && isSameTimeGroup(getItem(pos - 1).getCreatedAt() * 1000L, chatInfo.getCreatedAt() * 1000L)) {
            	dateView.setVisibility(View.GONE);
            } else {
            	dateView.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
            	dateView.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Attaches every row listener once. The handlers look up the message with
         * getItem(getAdapterPosition()) when they fire instead of capturing it, so after recycling
         * they act on the message the holder shows now.
         */
        @SuppressLint("ClickableViewAccessibility")
        private void setClickListeners() {
        	// Approve and reject are shown only by bindMandateManager, and both pass the parsed
        	// conversation of that system row to the host.
        	rejectButton.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (chatEventListener == null || conversation == null) {
            			return;
            		}
            		chatEventListener.onReject(conversation);
            	}
            });
            approvalButton.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (chatEventListener == null || conversation == null) {
            			return;
            		}
            		chatEventListener.onApprove(conversation);
            	}
            });
        	myLayout.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## mMyLayout onClick()");

                    // The item count guard keeps getItem from running on an empty list, for
                    // example right after the list is cleared.
                    if (chatEventListener == null || getItemCount() <= 0) {
                        return;
                    }
                    chatEventListener.onMyLayoutClick(getItem(getAdapterPosition()));
    			}
    		});
        	// Returning true consumes the long press, so a plain click is not also delivered after
        	// it.
        	myLayout.setOnLongClickListener(new View.OnLongClickListener() {
    			@Override
    			public boolean onLongClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## mMyLayout setOnLongClickListener()");

                    if (chatEventListener == null || getItemCount() <= 0) {
                        return true;
                    }
                    chatEventListener.onMyLayoutLongClick(v, getItem(getAdapterPosition()));
                    return true;
    			}
    		});
        	// Returning false leaves the long click unconsumed, so the text view keeps its own
        	// long-press handling. The flag delays the adapter's long-click callback until the
        	// finger lifts, which the touch listener below handles.
        	myContentText.setOnLongClickListener(new View.OnLongClickListener() {
            	@Override
            	public boolean onLongClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## tvMyContentText setOnLongClickListener()");
                    isLongClicked = true;
    				return false;
    			}
    		});
        	// Touch order: ACTION_DOWN clears any stale flag, the long-click listener may set it
        	// during the press, and ACTION_UP with the flag set sends onMyLayoutLongClick and
        	// consumes the event. Every other event goes to the view's own onTouchEvent, so links
        	// and selection inside the text keep working.
        	myContentText.setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
                    LogUtils.logInfo("ChatAdapter", "## tvMyContentText onTouch() action : " + event.getAction()
                            + ", isLongClick : " + isLongClicked);
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClicked) {
                        isLongClicked = false;

                        if (chatEventListener == null || getItemCount() <= 0) {
                            return true;
                        }
                        chatEventListener.onMyLayoutLongClick(v, getItem(getAdapterPosition()));
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClicked = false;
                    }
        			return v.onTouchEvent(event);
        		}
    		});
        	otherLayout.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## vOtherLayout onClick()");

                    if (chatEventListener == null) {
                        return ;
                    }
                    // A SYSTEM row whose parsed action is INVITE_GROUP_CHAT_ROOM sends a tap to
                    // onSystemInviteClick instead of the generic callback. conversation is only
                    // valid here because bindToSystem of this same holder set it.
                    ChatMessage chatInfo = getItem(getAdapterPosition());
                    if (getChatType(chatInfo) == MessageType.SYSTEM
                            && conversation != null
                            && conversation.getOwner() == ChatRoomAction.INVITE_GROUP_CHAT_ROOM) {
                        chatEventListener.onSystemInviteClick(conversation);
                        return ;
                    }
                    if (getItemCount() > 0) {
                        chatEventListener.onOtherLayoutClick(getItem(getAdapterPosition()));
                    }
    			}
    		});
        	otherLayout.setOnLongClickListener(new View.OnLongClickListener() {
    			@Override
    			public boolean onLongClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## vOtherLayout onLongClick()");

                    if (chatEventListener == null || getItemCount() <= 0) {
                        return true;
                    }
                    chatEventListener.onOtherLayoutLongClick(v, getItem(getAdapterPosition()));
    				return true;
    			}
    		});
        	// Same delayed long-click scheme as the "my" text view, reported through
        	// onOtherLayoutLongClick.
        	otherContentText.setOnLongClickListener(new View.OnLongClickListener() {
            	@Override
            	public boolean onLongClick(View v) {
                    LogUtils.logInfo("ChatAdapter", "## tvOtherContentText onLongClick()");
                    isLongClicked = true;
    				return false;
    			}
    		});
        	otherContentText.setOnTouchListener(new View.OnTouchListener() {
        		@Override
        		public boolean onTouch(View v, MotionEvent event) {
                    LogUtils.logInfo("ChatAdapter", "## tvOtherContentText onTouch() action : " + event.getAction()
                            + ", isLongClick : " + isLongClicked);
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClicked) {
                        isLongClicked = false;

                        if (chatEventListener == null || getItemCount() <= 0) {
                            return true;
                        }
                        chatEventListener.onOtherLayoutLongClick(v, getItem(getAdapterPosition()));
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClicked = false;
                    }
        			return v.onTouchEvent(event);
        		}
    		});
        	// The profile tap reports the message's getRetryCount() value, the same value the
        	// binders use to find the sender in chatRoomUsers.
        	otherProfileImg.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (chatEventListener == null) {
            			return;
            		}
            		chatEventListener.onProfileClick(getItem(getAdapterPosition()).getRetryCount());
            	}
            });
        	// Runs before every frame that draws this text, so the show-all button follows the
        	// line count after each rebind: 16 or more lines show it and 15 hide it. Returning
        	// true lets the draw continue.
        	otherContentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			    @Override
			    public boolean onPreDraw() {
			        // Show the "show all" button for long texts
			    	if(otherContentText.getLineCount() >= 16) {
			    		otherShowAll.setVisibility(View.VISIBLE);
			    	} else {
			    		otherShowAll.setVisibility(View.GONE);
			    	}
			        return true;
			    }
			});
        	myContentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        	    @Override
        	    public boolean onPreDraw() {
        	        // Show the "show all" button for long texts
        	    	if(myContentText.getLineCount() >= 16) {
        	    		myShowAll.setVisibility(View.VISIBLE);
        	    	} else {
        	    		myShowAll.setVisibility(View.GONE);
        	    	}
        	        return true;
        	    }
        	});
        	// Both show-all buttons report the whole message, so the host can display the text
        	// that the bubble cuts off.
        	otherShowAll.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (chatEventListener == null) {
            			return;
            		}
            		chatEventListener.onShowAllClick(getItem(getAdapterPosition()));
            	}
            });
        	myShowAll.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if (chatEventListener == null) {
            			return;
            		}
            		chatEventListener.onShowAllClick(getItem(getAdapterPosition()));
            	}
            });
        }

        /**
         * Writes getReadCount() as text and hides the view for 0, so a count of 0 gives GONE and 2
         * shows "2". The room-type check runs first and wins over any count.
         */
        private void bindHitCount(ChatMessage chatInfo, TextView textView) {
            // Group rooms do not show the hit count
            if (roomInfo != null && FeedTypes.ChatMode.group.name().equals(roomInfo.getRoomTypeName())) {
            	textView.setVisibility(View.GONE);
                return;
            }
            textView.setText(String.valueOf(chatInfo.getReadCount()));
            if (chatInfo.getReadCount() == 0) {
            	textView.setVisibility(View.GONE);
            } else {
            	textView.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Starts a Glide load into imageView. A sticker loads getText() when present and otherwise
         * the drawable URI built from getContent(); every other type sizes the view first and
         * loads getText(). Both paths use full disk caching, an error drawable, a cross-fade and
         * fitCenter, and they request a thumbnail at 30% size that shows before the full image.
         */
        private void bindImage(ChatMessage chatInfo, ImageView imageView) {
        	com.bumptech.glide.RequestBuilder imageRequestBuilder;
            com.bumptech.glide.request.RequestListener<Drawable> requestListener;
            if ("sticker".equals(chatInfo.getSenderIcon())) {
                RequestManager glideRequests = com.bumptech.glide.Glide.with(itemView.getContext());
                com.bumptech.glide.request.BaseRequestOptions glideRequest = null;
                if (chatInfo.getText() != null) {
                    glideRequest = glideRequests.load(chatInfo.getText());
                } else if (chatInfo.getContent() != null) {
                    LogUtils.logInfo("ChatAdapter", "## setImage stickerRes : " + chatInfo.getContent());
                    glideRequest = glideRequests.load(AppUtils.getDrawableUri(chatInfo.getContent()));
                }
                // When a sticker has neither getText() nor getContent(), no request is made, and
                // the view keeps whatever clearImages or an earlier load left there.
                if (glideRequest == null) {
                    return;// Failed to process sticker
                }
                imageRequestBuilder = ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) glideRequest
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                                .error(R.drawable.img_loading_pic))
                                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).fitCenter())
                                .thumbnail(0.3F);
		        // Animated GIF results are limited to three loops. Both callbacks return false, so
		        // Glide still places the image, or the error drawable, into the view itself.
		        requestListener = new com.bumptech.glide.request.RequestListener<Drawable>() {
		        	@Override
		        	public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        LogUtils.logInfo("ChatAdapter", "## glide sticker onResourceReady");
                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                        }
		        		return false;
		        	}
					@Override
					public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
									boolean isFirstResource) {
                        LogUtils.logInfo("ChatAdapter", "## glide sticker onLoadFailed");
						return false;
					}
				};
            } else {
                // The size is fixed before the load so the row already has its final height when
                // the image arrives.
                setImageViewSize(chatInfo, imageView);
                imageRequestBuilder = ((com.bumptech.glide.RequestBuilder)
                				((com.bumptech.glide.RequestBuilder)
                						((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(itemView.getContext())
                                		.load(chatInfo.getText())
                                		.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
                                        .error(R.drawable.img_loading_pic))
                                        .fitCenter())
                                        .thumbnail(0.3F);

                requestListener = new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        LogUtils.logInfo("ChatAdapter", "## glide onResourceReady");
                        if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                        }
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                     boolean isFirstResource) {
                        LogUtils.logInfo("ChatAdapter", "## glide onLoadFailed");
                        return false;
                    }
                };
            }

            // The listener is attached here so it applies to whichever branch built the request.
            imageRequestBuilder.listener(requestListener)
            		.into(imageView);
        }

        /**
         * Loads getAttachmentUrl() into the small reply preview with the same request options as
         * the non-sticker path of bindImage, but leaves the view's size unchanged.
         */
        private void bindReplyImage(ChatMessage chatInfo, ImageView imageView) {
        	((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(itemView.getContext())
        			.load(chatInfo.getAttachmentUrl())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL))
	        		.error(R.drawable.img_loading_pic))
	        		.fitCenter())
                    .thumbnail(0.3F)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                         com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo("ChatAdapter", "## glide onResourceReady");
                            if (resource instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                                ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).setLoopCount(3);
                            }
                            return false;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                         boolean isFirstResource) {
                            LogUtils.logInfo("ChatAdapter", "## glide onLoadFailed");
                            return false;
                        }
                    })
                    .into(imageView);

        }
        /**
         * The width is always imageMaxSize, and the height follows the ratio getMediaType() /
         * getLineCount(). Example: 1200 and 800 give a ratio of 1.5, so with an imageMaxSize of
         * 600 px the height becomes 400 px. The layout params object is changed in place.
         */
        private void setImageViewSize(ChatMessage chatInfo, ImageView imageView) {
            float w = chatInfo.getMediaType();
            float h = chatInfo.getLineCount();
            float ratio = w / h;

            LogUtils.logInfo("ChatAdapter", "## setImageViewSize w : " + w + ", h : " + h + ", ratio : " + ratio);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = imageMaxSize;
            params.height = (int) (imageMaxSize / ratio);

            LogUtils.logInfo("ChatAdapter", "## setImageViewSize param : " + imageView.getLayoutParams().width
                    + ", h : " + imageView.getLayoutParams().height);
        }
        /**
         * Sets the preview box to 174dp when there is preview data and to 65dp when there is none.
         * isMine chooses the "my" box or the "other" box.
         */
        private void setPreviewLayoutHeight(boolean isExisting, boolean isMine) {
            LinearLayout previewView = isMine ? myLinkedPreview : otherLinkedPreview;
            ViewGroup.LayoutParams params = previewView.getLayoutParams();

            if (isExisting) {
                params.height = AppUtils.dpToPx(itemView.getContext(), 174.0F);
            } else {
                params.height = AppUtils.dpToPx(itemView.getContext(), 65.0F);
            }
            previewView.setLayoutParams(params);
        }
        /**
         * Decides whether a date header shows above this row. bindTo calls it last because both
         * hide methods turn the header off. All dates here are getCreatedAt() seconds turned into
         * milliseconds.
         */
        private void bindTopDate() {
            int pos = getAdapterPosition();
            LogUtils.logInfo("ChatAdapter", "## setTopDate pos : " + pos);
            ChatMessage curChatInfo = getItem(pos);
            if (curChatInfo == null) {
                LogUtils.logInfo("ChatAdapter", "## setTopDate curChatInfo null");
                return;
            }

            // The last adapter position has no following row to compare with, so its header
            // depends on a database count instead.
            if (pos == getItemCount() - 1 && curChatInfo != null) {
                // Date of the last item in the list
                DatabaseService dbService = DatabaseService.getInstance(itemView.getContext());

                long date;
                // The header shows only when this position equals the count from
                // getChatCountSince(getPriority()) minus one. For example, a count of 30 lets
                // position 29 continue, while position 19 returns without a header.
                int lastChatIdx = dbService.getChatCountSince(curChatInfo.getPriority());
                if (pos != lastChatIdx - 1) {
                    return;
                }

                // A read row draws no content, so its header uses the date of the row at pos - 1.
                // With a count of 1 or less no such row exists, and there is no header.
                if (curChatInfo.isRead()) {
                    // Use the date of the previous chat
                    if (lastChatIdx <= 1) {
                        return;
                    }
                    ChatMessage lastReadChatInfo = getItem(pos - 1);
                    if (lastReadChatInfo == null) {
                        return;
                    }
                    date = lastReadChatInfo.getCreatedAt();
                    if (date == 0) {
                        return;
                    }
                } else {
                    date = curChatInfo.getCreatedAt();
                    if (date == 0) {
                        return;
                    }
                }

                // The header uses the full formatDate text, not the short time used on bubbles.
                Calendar topCal = Calendar.getInstance();
                topCal.setTimeInMillis(date * 1000L);
                topDateText.setText(formatDate(topCal));
                topDateLayout.setVisibility(View.VISIBLE);
            } else {
                // Show the date only when it differs from the date of the next item
                ChatMessage prevChatInfo = getItem(pos + 1);
                // pos + 1 is always in range here because the last position took the branch above.
                // A zero getCreatedAt on either row skips the header.
                long prevDate = prevChatInfo.getCreatedAt();
                long curDate = curChatInfo.getCreatedAt();
                if (prevDate == 0 || curDate == 0) {
                    return;
                }

                Calendar topCal = Calendar.getInstance();
                topCal.setTimeInMillis(prevDate * 1000L);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(curDate * 1000L);

                int topChatYear = topCal.get(Calendar.YEAR);
                int topChatDate = topCal.get(Calendar.DAY_OF_YEAR);
                int year = cal.get(Calendar.YEAR);
                int date = cal.get(Calendar.DAY_OF_YEAR);
                // The header shows the current row's date only when the calendar day differs from
                // the next row's. Day 119 against day 120 of the same year shows it; the same year
                // and the same day of the year return early.
                if (topChatYear == year && topChatDate == date) {
                    return;
                }

                topDateText.setText(formatDate(cal));
                topDateLayout.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Loads a link preview picture as a bitmap with center crop, a loading placeholder and a
         * separate error drawable. A null view only logs and returns.
         */
        private void loadUrlImage(String url, ImageView ivImage) {
            if (ivImage == null) {
                LogUtils.logInfo("ChatAdapter", "## setUrlImage invalid arg");
                return;
            }
            LogUtils.logInfo("ChatAdapter", "## setUrlImage imageUrl : " + url);

            BitmapTransformation[] transformations = new BitmapTransformation[1];
            transformations[0] = new com.bumptech.glide.load.resource.bitmap.CenterCrop();

            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(url)
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade())
                    .transform(transformations))
                    .placeholder(R.drawable.img_loading_pic))
                    .error(R.drawable.btn_popup_x_black))
                    .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target,
                                         com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            LogUtils.logInfo("ChatAdapter", "## setUrlImage onResourceReady");
                            // The bitmap is rounded with a 5dp radius and set here directly.
                            // Returning true stops Glide from also setting the unrounded bitmap,
                            // while a failure returns false so the error drawable still appears.
                            Bitmap roundBitmap = AppUtils.roundCorners(resource,
                                    AppUtils.dpToPx(itemView.getContext(), 5.0F), false, false, true, true);
                            ivImage.setImageBitmap(roundBitmap);
                            return true;
                        }
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target,
                                         boolean isFirstResource) {
                            LogUtils.logInfo("ChatAdapter", "## setUrlImage onLoadFailed");
                            return false;
                        }
                    })
                    .into(ivImage);
        }
        /**
         * Shows the last-read marker on the row whose getEditCount() equals chatLastReadIdx, but
         * only when item 0 has a larger getEditCount() and a SUCCESS status. Example: idx 50, this
         * row 50, item 0 at 57 and sent, so the marker shows; if item 0 is also 50,
         * chatLastReadIdx becomes 0 instead.
         */
        private void showChatLastRead(ChatMessage curChatInfo) {
        	ChatMessage topChatInfo = getItem(0);
            LogUtils.logInfo("ChatAdapter", "## showChatLastRead idx : " + chatLastReadIdx + ", chatInfo idx : "
                    + curChatInfo.getEditCount());
            if (chatLastReadIdx == curChatInfo.getEditCount()) {
                if (topChatInfo != null && topChatInfo.getEditCount() > chatLastReadIdx
                        && topChatInfo.getStatus() == SendStatus.SUCCESS.ordinal()) {
                    if (lastRead != null) {
                	    lastRead.setVisibility(View.VISIBLE);
                    }
                } else {
                    chatLastReadIdx = 0;
                }
            }
        }
        /**
         * Fills the "my" or "other" link preview from a ContactInfo. getEmail() is used as the
         * image URL, getPhone() as the title, getNickname() as the body and getAvatarUrl() as the
         * link. An empty title or body falls back to resource strings. A null argument only logs
         * and leaves the views as they were bound.
         */
        private void updatePreviewData(ContactInfo urlPreviewData, boolean isMine) {
            if (urlPreviewData == null) {
                LogUtils.logInfo("ChatAdapter", "## updatePreviewData urlPreviewData null");
                return;
            }

            String imageUrl = urlPreviewData.getEmail();
            String title = urlPreviewData.getPhone();
            String content = urlPreviewData.getNickname();
            String linkUrl = urlPreviewData.getAvatarUrl();
            LogUtils.logInfo("ChatAdapter", "## updatePreviewData iU : " + imageUrl + ", t : " + title + ", c : "
                    + content + ", lU : " + linkUrl + ", iM : " + isMine);

            boolean hasPreview = hasPreviewData(urlPreviewData);
            // A tap opens WebActivity with the link under the "LinkedUrl" extra. A null or empty
            // link makes the tap do nothing, and FLAG_ACTIVITY_CLEAR_TOP is set only when preview
            // data exists.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkUrl != null && !linkUrl.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setClass(itemView.getContext(), WebActivity.class);
                        if (hasPreview) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        }
                        intent.putExtra("LinkedUrl", linkUrl);
                        itemView.getContext().startActivity(intent);
                    }
                }
            };
            if (hasPreview) {
                setPreviewLayoutHeight(true, isMine);
                if (isMine) {
                    myLinkedPreviewView.setVisibility(View.VISIBLE);
                    myLinkedPreviewImage.setVisibility(View.VISIBLE);
                    if (myLinkedPreviewImage != null) {
                        loadUrlImage(imageUrl, myLinkedPreviewImage);
                    }
                    if (myLinkedPreviewTitle != null) {
                    	myLinkedPreviewTitle.setVisibility(View.VISIBLE);
                        if (title == null || title.isEmpty()) {
                        	myLinkedPreviewTitle.setText(R.string.url_preview_no_title);
                        } else {
                        	myLinkedPreviewTitle.setText(title);
                        }
                    }
                    if (myLinkedPreviewContent != null) {
                    	myLinkedPreviewContent.setVisibility(View.VISIBLE);
                        if (content == null || content.isEmpty()) {
                        	myLinkedPreviewContent.setText(R.string.url_preview_no_content);
                        } else {
                        	myLinkedPreviewContent.setText(content);
                        }
                    }
                    if (myLinkedPreviewUrl != null && linkUrl != null && !linkUrl.isEmpty()) {
                        String domain = linkUrl.substring(linkUrl.contains("http") ? linkUrl.indexOf("http") : 0, linkUrl.length());
                        domain = domain.replace("http://", "");
                        domain = domain.replace("https://", "");
                        String[] tokens = domain.split("/");
                        String urlText = tokens != null && tokens.length > 0 ? tokens[0] : domain;

                        myLinkedPreviewUrl.setText(urlText);
                        myLinkedPreviewUrl.setVisibility(View.VISIBLE);
                    }
                    if (myLinkedPreview != null) {
                        myLinkedPreview.setOnClickListener(onClickListener);
                    }
                } else {
                	otherLinkedPreviewView.setVisibility(View.VISIBLE);
                	otherLinkedPreviewImage.setVisibility(View.VISIBLE);
                    if (otherLinkedPreviewImage != null) {
                        loadUrlImage(imageUrl, otherLinkedPreviewImage);
                    }
                    if (otherLinkedPreviewTitle != null) {
                    	otherLinkedPreviewTitle.setVisibility(View.VISIBLE);
                        if (title == null || title.isEmpty()) {
                        	otherLinkedPreviewTitle.setText(R.string.url_preview_no_title);
                        } else {
                        	otherLinkedPreviewTitle.setText(title);
                        }
                    }
                    if (otherLinkedPreviewContent != null) {
                    	otherLinkedPreviewContent.setVisibility(View.VISIBLE);
                        if (content == null || content.isEmpty()) {
                        	otherLinkedPreviewContent.setText(R.string.url_preview_no_content);
                        } else {
                        	otherLinkedPreviewContent.setText(content);
                        }
                    }
                    if(otherLinkedPreviewUrl != null && linkUrl != null && !linkUrl.isEmpty()) {
                        String domain = linkUrl.substring(linkUrl.contains("http") ? linkUrl.indexOf("http") : 0, linkUrl.length());
                        domain = domain.replace("http://", "");
                        domain = domain.replace("https://", "");
                        String[] tokens = domain.split("/");
                        String urlText = tokens != null && tokens.length > 0 ? tokens[0] : domain;

                        otherLinkedPreviewUrl.setText(urlText);
                        otherLinkedPreviewUrl.setVisibility(View.VISIBLE);
                    }
                    if (otherLinkedPreview != null) {
                        otherLinkedPreview.setOnClickListener(onClickListener);
                    }
                }
            } else {
                // Without preview data the box is shorter, the image is hidden and placeholder
                // strings fill the text. The "my" side uses the no-preview strings and the "other"
                // side the no-title and no-content strings. The host text and tap handler are set
                // just as in the branch above.
                setPreviewLayoutHeight(false, isMine);
                if (isMine) {
                	myLinkedPreviewView.setVisibility(View.GONE);
                	myLinkedPreviewImage.setVisibility(View.GONE);
                    if (myLinkedPreviewTitle != null) {
                    	myLinkedPreviewTitle.setText(R.string.url_preview_no_preview);
                    	myLinkedPreviewTitle.setVisibility(View.VISIBLE);
                    }
                    if (myLinkedPreviewContent != null) {
                    	myLinkedPreviewContent.setText(R.string.url_preview_no_preview_confirm);
                    	myLinkedPreviewContent.setVisibility(View.VISIBLE);
                    }
                    if (myLinkedPreviewUrl != null && linkUrl != null && !linkUrl.isEmpty()) {
                        String domain = linkUrl.substring(linkUrl.contains("http") ? linkUrl.indexOf("http") : 0, linkUrl.length());
                        domain = domain.replace("http://", "");
                        domain = domain.replace("https://", "");
                        String[] tokens = domain.split("/");
                        String urlText = tokens != null && tokens.length > 0 ? tokens[0] : domain;

                        myLinkedPreviewUrl.setText(urlText);
                        myLinkedPreviewUrl.setVisibility(View.VISIBLE);
                    }
                    if (myLinkedPreview != null) {
                        myLinkedPreview.setOnClickListener(onClickListener);
                    }
                } else {
                	otherLinkedPreviewView.setVisibility(View.GONE);
                	otherLinkedPreviewImage.setVisibility(View.GONE);
                    if (otherLinkedPreviewTitle != null) {
                    	otherLinkedPreviewTitle.setText(R.string.url_preview_no_title);
                    	otherLinkedPreviewTitle.setVisibility(View.VISIBLE);
                    }
                    if (otherLinkedPreviewContent != null) {
                    	otherLinkedPreviewContent.setText(R.string.url_preview_no_content);
                    	otherLinkedPreviewContent.setVisibility(View.VISIBLE);
                    }
                    if(otherLinkedPreviewUrl != null && linkUrl != null && !linkUrl.isEmpty()) {
	                    String domain = linkUrl.substring(linkUrl.contains("http") ? linkUrl.indexOf("http") : 0, linkUrl.length());
	                    domain = domain.replace("http://", "");
	                    domain = domain.replace("https://", "");
	                    String[] tokens = domain.split("/");
	                    String urlText = tokens != null && tokens.length > 0 ? tokens[0] : domain;

	                    otherLinkedPreviewUrl.setText(urlText);
	                    otherLinkedPreviewUrl.setVisibility(View.VISIBLE);
                    }
                    if (otherLinkedPreview != null) {
                        otherLinkedPreview.setOnClickListener(onClickListener);
                    }
                }
            }
        }
        /**
         * Shows a manager accept or refuse notice as a chat bubble. The text depends only on
         * conversation.isActive(), and the layout is chosen by comparing getRetryCount() with
         * myUserIdx, as for user messages.
         */
        private void bindManagerResponse(ChatRoomAction code, ChatMessage chatInfo) {
            boolean isMine = myUserIdx == chatInfo.getRetryCount();
            int descResId = 0;
            // Only ACCEPT_MANAGER and REFUSE_MANAGER reach this method from bindToSystem, so a
            // string resource is always chosen.
            if (code == ChatRoomAction.ACCEPT_MANAGER || code == ChatRoomAction.REFUSE_MANAGER) {
                descResId = conversation.isActive() ? R.string.chat_system_mandate_response_y : R.string.chat_system_mandate_response_n;
            }

            View targetLayout;
            if (isMine) {
            	myContentText.setText(itemView.getResources().getString(descResId));
                myDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                myDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, myHitCount);
                myContentText.setVisibility(View.VISIBLE);
                targetLayout = myLayout;
            } else {
                // Sender lookup used by the system binders: a known member supplies the display
                // name and, when getSubject() is non-empty, the profile image. Otherwise the
                // message's own getUuid(), getNickname() and getMessageId() are used.
                MessageRecord chatRoomUser = getChatRoomUser(chatInfo.getRetryCount());
                if (chatRoomUser != null) {
                    String profileUrl = chatRoomUser.getSubject();
                    if (profileUrl != null && !profileUrl.isEmpty()) {
                        AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                                chatRoomUser.getContent(), profileUrl, R.drawable.ico_myaccount);
                    }
                    otherUser.setText(getProperUserName(chatRoomUser));
                } else {
                	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                	otherUser.setText(chatInfo.getMessageId());
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        itemView.getResources().getString(descResId), searchMode, searchKeyword));
                otherDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                otherDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, otherHitCount);
                otherContentText.setVisibility(View.VISIBLE);
                targetLayout = otherLayout;
            }

            targetLayout.setVisibility(View.VISIBLE);
        }
        /**
         * Joins the display names of every id in conversation.getIdList(). Each name is followed
         * by the chat_system_user_nim string, and names are separated by commas. Example: ids 3
         * and 8 with only member 3 known give name3, suffix, ",", then tag 1 and the suffix.
         */
        private void bindAppointStaff(ChatMessage chatInfo) {
        	boolean isMine = myUserIdx == chatInfo.getRetryCount();
            List<Integer> idxList = conversation.getIdList();
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < idxList.size(); i++) {
                int participantIdx = idxList.get(i);
                MessageRecord chatRoomUser = getChatRoomUser(participantIdx);
                String userName = getProperUserName(chatRoomUser);
                // An unknown member ("-") takes the tag at the same index, so getTagList() must
                // hold at least as many entries as the id list whenever a member is missing.
                if("-".equals(userName)) {
                    userName = conversation.getTagList().get(i);
                }
                namesBuilder.append(userName);
                namesBuilder.append(itemView.getResources().getString(R.string.chat_system_user_nim));
                if (i != idxList.size() - 1) {
                	namesBuilder.append(",");
                }
            }

            View targetLayout;
            if (isMine) {
            	myContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        itemView.getResources().getString(R.string.chat_system_appoint_staff,
                                namesBuilder.toString()), searchMode, searchKeyword));
                myDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                myDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, myHitCount);
                myContentBalloon.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_01));
                myContentText.setVisibility(View.VISIBLE);
                targetLayout = myLayout;
            } else {
                MessageRecord chatRoomUser = getChatRoomUser(chatInfo.getRetryCount());
                if (chatRoomUser != null) {
                    String profileUrl = chatRoomUser.getSubject();
                    if (profileUrl != null && !profileUrl.isEmpty()) {
                        AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                                chatRoomUser.getContent(), profileUrl, R.drawable.ico_myaccount);
                    }
                    otherUser.setText(getProperUserName(chatRoomUser));
                } else {
                	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                	otherUser.setText(chatInfo.getMessageId());
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        itemView.getResources().getString(R.string.chat_system_appoint_staff,
                                namesBuilder.toString()), searchMode, searchKeyword));
                otherDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                otherDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, otherHitCount);
                otherContentText.setVisibility(View.VISIBLE);
                targetLayout = otherLayout;
            }

            targetLayout.setVisibility(View.VISIBLE);
        }
        /**
         * Centered invite notice. The inviter is the member at conversation.getOffset(), or
         * getCursor() when no member matches, and the invited names come from getUserNamesText.
         */
        private void bindInviteChatRoom() {
            MessageRecord adminUser = getChatRoomUser(conversation.getOffset());
            String adminName = getProperUserName(adminUser);
            if("-".equals(adminName)) {
                adminName = conversation.getCursor();
            }
            String userNames = getUserNamesText(conversation);

            enterLeaveInviteText.setText(itemView.getContext().getString(R.string.chat_system_invite, adminName, userNames));
            enterLeaveInviteText.setVisibility(View.VISIBLE);
        }
        /**
         * Here "mine" is decided by the stored user idx from UserManager, parsed as an integer and
         * compared with conversation.getOffset(), not by myUserIdx and the sender.
         * conversation.getTitle() is formatted into the resource text, and the send status decides
         * the time text.
         */
        private void bindInviteGroupChatRoom(ChatMessage chatInfo) {
            int userIdx = Integer.valueOf(new UserManager().getUserIdx(itemView.getContext()));
            boolean isMe = userIdx == conversation.getOffset();

            String text = String.format(itemView.getResources().getString(R.string.chat_system_invite_to_group_room), conversation.getTitle());
            if (isMe) {
                myContentText.setText(AppUtils.linkifyText(itemView.getContext(), text, searchMode, searchKeyword));
                bindSendStatusTime(chatInfo, myDate);
                bindHitCount(chatInfo, myHitCount);
                myContentText.setVisibility(View.VISIBLE);
                myLayout.setVisibility(View.VISIBLE);
            } else {
                MessageRecord adminUser = getChatRoomUser(chatInfo.getRetryCount());
                if (adminUser != null) {
                    String adminProfileUrl = adminUser.getSubject();
                    if (adminProfileUrl != null && !adminProfileUrl.isEmpty()) {
                        AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                                adminUser.getContent(), adminProfileUrl, R.drawable.ico_myaccount);
                    }
                    otherUser.setText(getProperUserName(adminUser));
                } else {
                    AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                    otherUser.setText(chatInfo.getMessageId());
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(), text, searchMode, searchKeyword));
                bindSendStatusTime(chatInfo, otherDate);
                bindHitCount(chatInfo, otherHitCount);
                otherLayout.setVisibility(View.VISIBLE);
                otherContentText.setVisibility(View.VISIBLE);
            }
        }
        /**
         * Centered join or leave notice: any action other than JOIN_CHAT_ROOM gets the leave
         * string. The name is the member at getOffset(), or getCursor() when no member matches.
         */
        private void bindJoinLeaveChatRoom(ChatRoomAction code) {
            int descResId = code == ChatRoomAction.JOIN_CHAT_ROOM
                    ? R.string.chat_system_join : R.string.chat_system_leave;

            MessageRecord chatRoomUser = getChatRoomUser(conversation.getOffset());
            String username = getProperUserName(chatRoomUser);
            if("-".equals(username)) {
                username = conversation.getCursor();
            }
            enterLeaveInviteText.setText(itemView.getContext().getString(descResId, username));
            enterLeaveInviteText.setVisibility(View.VISIBLE);
        }
        /**
         * Manager mandate notice. The sender sees the mine text with the first tag. Other users
         * see that same text in the "other" bubble, except the user whose idx equals the first id
         * in getIdList(), who gets the opponent text and the approve and reject buttons. This path
         * never sets the sender name, so it stays hidden from hideSystemViews.
         */
        private void bindMandateManager(ChatMessage chatInfo) {
            boolean isMine = myUserIdx == chatInfo.getRetryCount();

            View targetLayout;
            TextView textView;
            if (isMine) {
            	myContentText.setText(itemView.getResources().getString(R.string.chat_system_mandate_mine, conversation.getTagList().get(0)));
            	bindSendStatusTime(chatInfo, myDate);
                bindHitCount(chatInfo, myHitCount);
                targetLayout = myLayout;
                textView = myContentText;
            } else {
                MessageRecord adminUser = getChatRoomUser(chatInfo.getRetryCount());
                if (adminUser != null)  {
                    String profileUrl = adminUser.getSubject();
                    if (profileUrl != null && !profileUrl.isEmpty()) {
                        AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                                adminUser.getContent(), profileUrl, R.drawable.ico_myaccount);
                    }
                } else {
                	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                }

                // Only the first id is checked, so just that user is offered the approve and
                // reject buttons.
                if (myUserIdx == conversation.getIdList().get(0).intValue()) {
                    List<String> namesToHighlight = new ArrayList<>();
                    namesToHighlight.add(conversation.getCursor());
                    // getCursor() is formatted into the sentence before highlightNames searches
                    // for it, so the name is always found and colored.
                    otherContentText.setText(highlightNames(itemView.getContext().getString(R.string.chat_system_mandate_opponent, namesToHighlight.get(0)), namesToHighlight, itemView.getContext().getResources().getColor(R.color.c_8122d7)));
                    bindSendStatusTime(chatInfo, otherDate);
                    bindHitCount(chatInfo, otherHitCount);
                    approvalButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                } else {
                    otherContentText.setText(itemView.getContext().getString(R.string.chat_system_mandate_mine, conversation.getTagList().get(0)));
                    bindSendStatusTime(chatInfo, otherDate);
                    bindHitCount(chatInfo, otherHitCount);
                }

                targetLayout = otherLayout;
                textView = otherContentText;
            }

            targetLayout.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        }
        /**
         * Staff removal notice. It names the member at the first id of getIdList(), with the first
         * tag as the fallback when that member is unknown. The layout is chosen by comparing the
         * sender with myUserIdx.
         */
        private void bindRemoveStaff(ChatMessage chatInfo) {
        	boolean isMine = myUserIdx == chatInfo.getRetryCount();

            int staffIdx = conversation.getIdList().get(0);
            MessageRecord staffUserName = getChatRoomUser(staffIdx);
            String username = getProperUserName(staffUserName);
            if("-".equals(username)) {
                username = conversation.getTagList().get(0);
            }

            View targetLayout;
            if (isMine) {
            	myContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        itemView.getResources().getString(R.string.chat_system_remove_staff, username), searchMode, searchKeyword));
                myDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                myDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, myHitCount);
                myContentText.setVisibility(View.VISIBLE);
                targetLayout = myLayout;
            } else {
                MessageRecord adminUser = getChatRoomUser(chatInfo.getRetryCount());
                if (adminUser != null) {
                    String url = adminUser.getSubject();
                    if (url != null && !url.isEmpty()) {
                        AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                                adminUser.getContent(), url, R.drawable.ico_myaccount);
                    }
                    otherUser.setText(getProperUserName(adminUser));
                } else {
                	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                    otherUser.setText(chatInfo.getMessageId());
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        itemView.getResources().getString(R.string.chat_system_remove_staff, username), searchMode, searchKeyword));
                otherDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
                otherDate.setVisibility(View.VISIBLE);
                bindHitCount(chatInfo, otherHitCount);
                otherContentText.setVisibility(View.VISIBLE);
                targetLayout = otherLayout;
            }

            targetLayout.setVisibility(View.VISIBLE);
        }
        /**
         * Entry point for user messages. The row is cleared first, and the 28.3dp gone-margin is
         * set again because bindToSystem sets it to 10dp on the same recycled view. A read message
         * stops after this reset and stays empty, and a hidden one shows only the hidden-message
         * label.
         */
        private void bindToContent(ChatMessage chatInfo) {
        	LogUtils.logInfo("ChatAdapter", "## bindToContent msg Idx : " + chatInfo.getEditCount());
        	hideAllViews();
            // Mine versus other is decided by getRetryCount() against myUserIdx, the same test
            // used by the click and system binders.
            boolean isMine = chatInfo.getRetryCount() == myUserIdx;
            // Restore the margin of other content text
            ConstraintLayout.LayoutParams otherContentTextParams = (ConstraintLayout.LayoutParams) otherContentText.getLayoutParams();
            if (otherContentTextParams != null) {
                otherContentTextParams.goneLeftMargin = AppUtils.dpToPx(itemView.getContext(), 28.3F);
            }

            if (chatInfo.isRead()) {
                return;
            }
            if (isHiddenMessage(chatInfo)) {
            	hiddenMessage.setVisibility(View.VISIBLE);
            } else {
                if (isMine) {
                	bindMyContent(chatInfo);
                } else {
                	bindOtherContent(chatInfo);
                }
            }
            // The last-read check runs for hidden rows too, but not for read rows, which return
            // earlier.
            showChatLastRead(chatInfo);
        }
        /**
         * Fills the "my" bubble by message type. SYSTEM adds nothing, and every type gets the
         * send-status time and hit count at the end. getThumbnail() holds the text shown for TEXT,
         * STICKER and REPLY.
         */
        private void bindMyContent(ChatMessage chatInfo) {
        	myLayout.setVisibility(View.VISIBLE);
            MessageType type = getChatType(chatInfo);
            switch (type) {
            case SYSTEM:
                break;
            case TEXT:
                // Text containing a URL shows the preview box, filled from urlPreviewMap under the
                // AppUtils.getBaseUrl key. When no entry is stored, a load starts only while
                // getSequence() is 0, and loadHtmlPreview sets it to 1, so each message starts one
                // load at most.
                if (AppUtils.containsUrl(chatInfo.getThumbnail())) {
                	myLinkedPreview.setVisibility(View.VISIBLE);

                    String baseUrl = AppUtils.getBaseUrl(chatInfo.getThumbnail());
                    ContactInfo urlPreviewData = null;
                    if (urlPreviewMap != null) {
                        urlPreviewData = urlPreviewMap.get(baseUrl);
                    }
                    if (urlPreviewData != null) {
                        // Restore the saved preview information.
                    	updatePreviewData(urlPreviewData, true);
                    } else {
                        LogUtils.logInfo("ChatAdapter", "## urlPreviewData null mine");
                        if (chatInfo.getSequence() == 0) {
                        	loadHtmlPreview(chatInfo, getAdapterPosition(), true);
                        }
                    }
                }
                myContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        chatInfo.getThumbnail(), searchMode, searchKeyword));
                myContentBalloon.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_01));
                myContentText.setVisibility(View.VISIBLE);
                break;
            case IMAGE:
                bindImage(chatInfo, myContentImage);
                myContentImage.setVisibility(View.VISIBLE);
                break;
            case MEDIA:
                bindImage(chatInfo, myContentImage);
                myContentImage.setVisibility(View.VISIBLE);
                myContentMediaIcon.setVisibility(View.VISIBLE);
                break;
            case STICKER:
                String text = chatInfo.getThumbnail();
                // A sticker with text is drawn above the text inside the balloon; a sticker alone
                // is drawn below with the balloon background removed.
                if (text != null && !text.isEmpty()) {
                	myContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                            chatInfo.getThumbnail(), searchMode, searchKeyword));
                	myContentText.setVisibility(View.VISIBLE);
                	bindImage(chatInfo, myStickerUp);
                	myStickerUp.setVisibility(View.VISIBLE);
                    myContentBalloon.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_01));
                } else {
                	bindImage(chatInfo, myStickerDown);
                    myStickerDown.setVisibility(View.VISIBLE);
                    myContentBalloon.setBackgroundResource(0);
                }
                break;

            case REPLY:
            	myReplyBar.setVisibility(View.VISIBLE);
            	myReplyUserAndMessage.setVisibility(View.VISIBLE);
            	myReplyUser.setVisibility(View.VISIBLE);
            	myReplyContentText.setVisibility(View.VISIBLE);
            	// The reply header shows getSender() as the quoted user.
            	myReplyUser.setText(chatInfo.getSender());
                // getTitle() holds the type of the replied message
            	if ("image".equals(chatInfo.getTitle())) {
            		myReplyContentText.setText(itemView.getContext().getString(R.string.common_picture));
                    bindReplyImage(chatInfo, myReplyContentImage);
                    myReplyContentImage.setVisibility(View.VISIBLE);
                } else if ("sticker".equals(chatInfo.getTitle())) {
                	myReplyContentText.setText(itemView.getContext().getString(R.string.common_sticker));
                	bindReplyImage(chatInfo, myReplyContentImage);
                    myReplyContentImage.setVisibility(View.VISIBLE);
                } else if ("media".equals(chatInfo.getTitle())) {
                	myReplyContentText.setText(itemView.getContext().getString(R.string.common_video));
                	bindReplyImage(chatInfo, myReplyContentImage);
                    myReplyContentImage.setVisibility(View.VISIBLE);
                    myReplyContentImageCover.setVisibility(View.VISIBLE);
                } else {
                	// Any other quoted type shows getExtra() as plain quoted text, with no preview
                	// image.
                	myReplyContentText.setText(chatInfo.getExtra());
                }
                myContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        chatInfo.getThumbnail(), searchMode, searchKeyword));
                myContentBalloon.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_01));
                myContentText.setVisibility(View.VISIBLE);
                break;
            }

            bindSendStatusTime(chatInfo, myDate);
            bindHitCount(chatInfo, myHitCount);
        }
        /**
         * Same type switch as bindMyContent for the "other" bubble, plus the sender's profile
         * image and name. Image, media and text-less sticker rows remove the bubble background so
         * the picture stands on its own.
         */
        private void bindOtherContent(ChatMessage chatInfo) {
        	otherLayout.setVisibility(View.VISIBLE);
            MessageRecord chatRoomUser = getChatRoomUser(chatInfo.getRetryCount());

            if (chatRoomUser != null)  {
                String url = chatRoomUser.getSubject();
                if (url != null && !url.isEmpty()) {
                	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                            chatRoomUser.getContent(), url, R.drawable.ico_myaccount);
                }
                otherUser.setText(getProperUserName(chatRoomUser));
            } else {
            	AppUtils.loadSmallCircleImage(itemView.getContext(), otherProfileImg,
                        chatInfo.getUuid(), chatInfo.getNickname(), R.drawable.ico_myaccount);
                otherUser.setText(chatInfo.getMessageId());
            }

            otherUser.setVisibility(View.VISIBLE);

            // pos != 0 keeps getItem(pos - 1) in range for the first row.
            int pos = getAdapterPosition();
            if (pos != 0
                    && isSameTimeGroup(getItem(pos - 1).getCreatedAt() * 1000L, chatInfo.getCreatedAt() * 1000L)) {
            	otherDate.setVisibility(View.GONE);
            } else {
            	otherDate.setText(AppUtils.formatDateShort(chatInfo.getCreatedAt() * 1000L));
            	otherDate.setVisibility(View.VISIBLE);
            }

            // Time and hit count are set before the type switch, so every type, SYSTEM included,
            // shows them.
            bindTimeText(chatInfo, otherDate);
            bindHitCount(chatInfo, otherHitCount);

            MessageType type = getChatType(chatInfo);
            switch (type) {
            case SYSTEM:
                break;

            case TEXT:
            	if (AppUtils.containsUrl(chatInfo.getThumbnail())) {
                    otherLinkedPreview.setVisibility(View.VISIBLE);

                    String baseUrl = AppUtils.getBaseUrl(chatInfo.getThumbnail());
                    ContactInfo urlPreviewData = null;
                    if (urlPreviewMap != null) {
                        urlPreviewData = urlPreviewMap.get(baseUrl);
                    }
                    if (urlPreviewData != null) {
                        // Restore the saved preview information.
                    	updatePreviewData(urlPreviewData, false);
                    } else {
                        LogUtils.logInfo("ChatAdapter", "## urlPreviewData null mine");
                        if (chatInfo.getSequence() == 0) {
                            loadHtmlPreview(chatInfo, getAdapterPosition(), false);
                        }
                    }
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                		chatInfo.getThumbnail(), searchMode, searchKeyword));
                otherContent.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_02));
                otherContentText.setVisibility(View.VISIBLE);
            	break;

            case IMAGE:
            	bindImage(chatInfo, otherContentImage);
            	otherContent.setBackgroundResource(0);
            	otherContentImage.setVisibility(View.VISIBLE);
            	break;

            case MEDIA:
            	bindImage(chatInfo, otherContentImage);
            	otherContent.setBackgroundResource(0);
            	otherContentImage.setVisibility(View.VISIBLE);
            	otherContentMediaIcon.setVisibility(View.VISIBLE);
            	break;

            // Sticker handling mirrors the "my" side: no text puts the sticker below and removes
            // the background; with text the sticker sits above the text bubble.
            case STICKER:
            	String text = chatInfo.getThumbnail();
                if (text == null || text.isEmpty()) {
                	bindImage(chatInfo, otherStickerDown);
                    otherContent.setBackgroundResource(0);
                    otherStickerDown.setVisibility(View.VISIBLE);
                    break;
                }

                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        chatInfo.getThumbnail(), searchMode, searchKeyword));
                otherContent.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_02));
                otherContentText.setVisibility(View.VISIBLE);

                bindImage(chatInfo, otherStickerUp);
                otherStickerUp.setVisibility(View.VISIBLE);
            	break;

            case REPLY:
            	otherReplyBar.setVisibility(View.VISIBLE);
            	otherReplyUserAndMessage.setVisibility(View.VISIBLE);
            	otherReplyUser.setVisibility(View.VISIBLE);
            	otherReplyContentText.setVisibility(View.VISIBLE);
            	otherReplyUser.setText(chatInfo.getSender());
                // For replies the quoted header takes the place of the sender name line, so
                // otherUser is hidden again.
                otherUser.setVisibility(View.GONE);
                // getTitle() holds the type of the replied message
            	if ("image".equals(chatInfo.getTitle())) {
            		otherReplyContentText.setText(itemView.getContext().getString(R.string.common_picture));
                    bindReplyImage(chatInfo, otherReplyContentImage);
                    otherReplyContentImage.setVisibility(View.VISIBLE);
                } else if ("sticker".equals(chatInfo.getTitle())) {
                	otherReplyContentText.setText(itemView.getContext().getString(R.string.common_sticker));
                	bindReplyImage(chatInfo, otherReplyContentImage);
                    otherReplyContentImage.setVisibility(View.VISIBLE);
                } else if ("media".equals(chatInfo.getTitle())) {
                	otherReplyContentText.setText(itemView.getContext().getString(R.string.common_video));
                	bindReplyImage(chatInfo, otherReplyContentImage);
                	otherReplyContentImage.setVisibility(View.VISIBLE);
                    otherReplyContentImageCover.setVisibility(View.VISIBLE);
                } else {
                	otherReplyContentText.setText(chatInfo.getExtra());
                }
                otherContentText.setText(AppUtils.linkifyText(itemView.getContext(),
                        chatInfo.getThumbnail(), searchMode, searchKeyword));
                otherContent.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_02));
                otherContentText.setVisibility(View.VISIBLE);
                break;
            }
        }
    	/**
    	 * Entry point for system messages. The row is parsed into conversation before the isRead
    	 * check, so the click handlers can read it even for a read row that draws nothing. After
    	 * that both bubble backgrounds are reset, the 10dp gone-margin is set and a binder is
    	 * chosen by the parsed action.
    	 */
    	private void bindToSystem(ChatMessage chatInfo) {
    		LogUtils.logInfo("ChatAdapter", "## bindToSystem msg Idx : " + chatInfo.getEditCount());
    		hideSystemViews();
            conversation = SystemMessageParser.parseSystemMessage(chatInfo);
            if (chatInfo.isRead()) {
                return;
            }

            ChatRoomAction owner = conversation.getOwner();
            myContentBalloon.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_01));
            otherContent.setBackground(itemView.getResources().getDrawable(R.drawable.b_m_02));
            // Margin of system chat
            ConstraintLayout.LayoutParams otherContentTextParams = (ConstraintLayout.LayoutParams) otherContentText.getLayoutParams();
            if (otherContentTextParams != null) {
                otherContentTextParams.goneLeftMargin = AppUtils.dpToPx(itemView.getContext(), 10.0F);
            }
            // An action not listed leaves the row empty apart from the last-read check below.
            switch (owner) {
                case JOIN_CHAT_ROOM:
                case LEAVE_CHAT_ROOM:
                    bindJoinLeaveChatRoom(owner);
                    break;
                case INVITE_CHAT_ROOM:
                    bindInviteChatRoom();
                    break;
                case MANDATE_MANAGER:
                    bindMandateManager(chatInfo);
                    break;
                case ACCEPT_MANAGER:
                case REFUSE_MANAGER:
                    bindManagerResponse(owner, chatInfo);
                    break;
                case APPOINT_STAFF:
                    bindAppointStaff(chatInfo);
                    break;
                case REMOVE_STAFF:
                    bindRemoveStaff(chatInfo);
                    break;
                case INVITE_GROUP_CHAT_ROOM:
                    bindInviteGroupChatRoom(chatInfo);
                    break;
            }
            showChatLastRead(chatInfo);
        }
        /**
         * Bounces this row once when its position matches the requested one. The animation is
         * loaded on first use and kept on itemView with a 600 ms duration, and bounceViewPos goes
         * back to -1, so later binds of the same position do not bounce again.
         */
        private void bounceViewHolder(int pos) {
            LogUtils.logInfo("ChatAdapter", "## bounceViewHolder bouncePos : " + bounceViewPos + ", pos : " + pos);

            if (bounceViewPos == -1) {
                return;
            }
            if (bounceViewPos == pos) {
                Animation bounce = itemView.getAnimation();
                if (bounce == null) {
                    bounce = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.bounce);
                    bounce.setDuration(600);
                    itemView.setAnimation(bounce);
                }
                itemView.animate();

                bounceViewPos = -1;
            }
        }

        /**
         * Colors the first occurrence of each name in sentence with a span that does not extend
         * when text is typed at its edges. Example: sentence "Ann agreed" and name "Ann" color the
         * first three characters.
         */
        private SpannableString highlightNames(String sentence, List<String> namesToHighlight, int highlightColor) {
            SpannableString spannableString = new SpannableString(sentence);

            // Color every occurrence of the given names
            for (int i = 0; i < namesToHighlight.size(); i++) {
                int startLocation = sentence.indexOf(namesToHighlight.get(i));
                int endLocation = startLocation + namesToHighlight.get(i).length();

                spannableString.setSpan(
                        new ForegroundColorSpan(highlightColor),
                        startLocation,
                        endLocation,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
            return spannableString;
        }
        /**
         * Joins member names as bindAppointStaff does, with the nim suffix and commas, using the
         * tag at the same index for unknown members. A null or empty id list gives "-". Example:
         * one known member gives one name and the suffix with no comma.
         */
        private String getUserNamesText(ConversationDetail conversation) {
            List<Integer> idxList = conversation.getIdList();
            if (idxList == null || (idxList != null && idxList.isEmpty())) {
                LogUtils.logDebug("ChatAdapter", "getProperUserName toList null");
                return "-";
            }
            StringBuilder namesBuilder = new StringBuilder();
            for (int i = 0; i < idxList.size(); i++) {
                int memberIdx = idxList.get(i);
                MessageRecord chatRoomUser = getChatRoomUser(memberIdx);
                String userName = getProperUserName(chatRoomUser);
                if("-".equals(userName)) {
                    userName = conversation.getTagList().get(i);
                }
                namesBuilder.append(userName);
                namesBuilder.append(itemView.getResources().getString(R.string.chat_system_user_nim));
                if (i < idxList.size() - 1) {
                	namesBuilder.append(",");
                }
            }
            return namesBuilder.toString();
        }
        // Hides all views before binding a content chat
        private void hideAllViews() {
        	// Every content bind starts from this blank state because holders are recycled;
        	// otherwise views shown for the previous message would remain visible.
        	topDateLayout.setVisibility(View.GONE);
        	enterLeaveInviteText.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            myLayout.setVisibility(View.GONE);
            myReplyBar.setVisibility(View.GONE);
            myReplyUserAndMessage.setVisibility(View.GONE);
            myReplyUser.setVisibility(View.GONE);
            myReplyContentText.setVisibility(View.GONE);
            myReplyContentImage.setVisibility(View.GONE);
            myReplyContentImageCover.setVisibility(View.GONE);
            myContentText.setVisibility(View.GONE);
            myContentImage.setVisibility(View.GONE);
            myContentMediaIcon.setVisibility(View.GONE);
            myShowAll.setVisibility(View.GONE);
            myStickerUp.setVisibility(View.GONE);
            myStickerDown.setVisibility(View.GONE);
            myHitCount.setVisibility(View.GONE);
            myLinkedPreview.setVisibility(View.GONE);
            myLinkedPreviewView.setVisibility(View.GONE);
            myLinkedPreviewImage.setVisibility(View.GONE);
            myLinkedPreviewTitle.setVisibility(View.GONE);
            myLinkedPreviewContent.setVisibility(View.GONE);
            myLinkedPreviewUrl.setVisibility(View.GONE);
            otherReplyBar.setVisibility(View.GONE);
            otherReplyUserAndMessage.setVisibility(View.GONE);
            otherReplyUser.setVisibility(View.GONE);
            otherReplyContentText.setVisibility(View.GONE);
            otherReplyContentImage.setVisibility(View.GONE);
            otherReplyContentImageCover.setVisibility(View.GONE);
            otherUser.setVisibility(View.GONE);
            otherContentText.setVisibility(View.GONE);
            otherContentImage.setVisibility(View.GONE);
            otherContentMediaIcon.setVisibility(View.GONE);
            otherShowAll.setVisibility(View.GONE);
            otherStickerUp.setVisibility(View.GONE);
            otherStickerDown.setVisibility(View.GONE);
            otherHitCount.setVisibility(View.GONE);
            otherLinkedPreview.setVisibility(View.GONE);
            otherLinkedPreviewView.setVisibility(View.GONE);
            otherLinkedPreviewImage.setVisibility(View.GONE);
            otherLinkedPreviewTitle.setVisibility(View.GONE);
            otherLinkedPreviewContent.setVisibility(View.GONE);
            otherLinkedPreviewUrl.setVisibility(View.GONE);
            approvalButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            hiddenMessage.setVisibility(View.GONE);
            lastRead.setVisibility(View.GONE);
        }
        // Hides the views before binding a system chat
        private void hideSystemViews() {
        	// Differs from hideAllViews by leaving the two show-all buttons and the
        	// myLinkedPreviewView and otherLinkedPreviewView views unchanged. The pre-draw
        	// listeners set the show-all buttons again on the next draw.
        	topDateLayout.setVisibility(View.GONE);
        	enterLeaveInviteText.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            myLayout.setVisibility(View.GONE);
            myReplyBar.setVisibility(View.GONE);
            myReplyUserAndMessage.setVisibility(View.GONE);
            myReplyUser.setVisibility(View.GONE);
            myReplyContentText.setVisibility(View.GONE);
            myReplyContentImage.setVisibility(View.GONE);
            myReplyContentImageCover.setVisibility(View.GONE);
            myContentText.setVisibility(View.GONE);
            myContentImage.setVisibility(View.GONE);
            myContentMediaIcon.setVisibility(View.GONE);
            myStickerUp.setVisibility(View.GONE);
            myStickerDown.setVisibility(View.GONE);
            myHitCount.setVisibility(View.GONE);
            otherLinkedPreview.setVisibility(View.GONE);
            otherLinkedPreviewImage.setVisibility(View.GONE);
            otherLinkedPreviewTitle.setVisibility(View.GONE);
            otherLinkedPreviewContent.setVisibility(View.GONE);
            otherLinkedPreviewUrl.setVisibility(View.GONE);
            otherReplyBar.setVisibility(View.GONE);
            otherReplyUserAndMessage.setVisibility(View.GONE);
            otherReplyUser.setVisibility(View.GONE);
            otherReplyContentText.setVisibility(View.GONE);
            otherReplyContentImage.setVisibility(View.GONE);
            otherReplyContentImageCover.setVisibility(View.GONE);
            otherUser.setVisibility(View.GONE);
            otherContentText.setVisibility(View.GONE);
            otherContentImage.setVisibility(View.GONE);
            otherContentMediaIcon.setVisibility(View.GONE);
            myLinkedPreview.setVisibility(View.GONE);
            myLinkedPreviewImage.setVisibility(View.GONE);
            myLinkedPreviewTitle.setVisibility(View.GONE);
            myLinkedPreviewContent.setVisibility(View.GONE);
            myLinkedPreviewUrl.setVisibility(View.GONE);
            otherStickerUp.setVisibility(View.GONE);
            otherStickerDown.setVisibility(View.GONE);
            otherHitCount.setVisibility(View.GONE);
            approvalButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            hiddenMessage.setVisibility(View.GONE);
            lastRead.setVisibility(View.GONE);
        }
        /**
         * True when any of getEmail(), getPhone() or getNickname() is non-null, even if it is
         * empty. getAvatarUrl() alone does not count as preview data.
         */
        boolean hasPreviewData(ContactInfo urlPreviewData) {
            String logInfo = null;
            boolean result = false;
            if (urlPreviewData == null) {
            	logInfo = "## havePreviewData urlPreviewData null";
            } else {
            	result = (urlPreviewData.getEmail() != null || urlPreviewData.getPhone() != null || urlPreviewData.getNickname() != null);
            	logInfo = "## havePreviewData result : " + result;
            }
            LogUtils.logInfo("ChatAdapter", logInfo);
            return result;
        }
        /**
         * Starts loading the link preview of the given chat on a separate thread.
         */
        void loadHtmlPreview(ChatMessage chatInfo, int position, boolean iM) {
            if (chatInfo == null) {
                LogUtils.logInfo("ChatAdapter", "## loadHtml chatInfo null");
                return;
            }
            // The message is marked before the thread starts, so a rebind during the load sees
            // getSequence() != 0 and does not start a second load.
            chatInfo.setSequence(1);
            // The holder, the message, the side and the position go to the task so it knows which
            // row the result belongs to.
            HtmlLoadTask html = new HtmlLoadTask(this, chatInfo, iM, position);
            Thread thread = new Thread(html);
            thread.start();
        }

        /**
         * Called from onViewRecycled so a reused row does not briefly show the previous message's
         * pictures; resource 0 clears the drawable.
         */
        public void clearImages() {
        	otherProfileImg.setImageResource(0);
        	otherContentImage.setImageResource(0);
        	otherReplyContentImage.setImageResource(0);
        	myContentImage.setImageResource(0);
        	myReplyContentImage.setImageResource(0);
        	myStickerUp.setImageResource(0);
        	myStickerDown.setImageResource(0);
        	otherStickerUp.setImageResource(0);
        	otherStickerDown.setImageResource(0);
        	myLinkedPreviewImage.setImageResource(0);
        	otherLinkedPreviewImage.setImageResource(0);
        }
        /**
         * Main bind for one row. The order is: listener callbacks, an optional bounce, hidden time
         * views, vertical padding, the type-specific bind, and finally bindTopDate, because the
         * hide methods turn the header off. EMOTICON has no case and goes straight to bindTopDate.
         */
        public void bindTo(ChatMessage curChatInfo) {

            int pos = getAdapterPosition();
            LogUtils.logInfo("ChatAdapter", "## bindTo pos : " + pos);

            // onFirstItemBound fires only for position 0, before onBindStart and before any view
            // is touched.
            if (pos == 0 && chatEventListener != null) {
                chatEventListener.onFirstItemBound();
            }

            if (chatEventListener != null) {
                chatEventListener.onBindStart();
            }

    		MessageType type = getChatType(curChatInfo);
            bounceViewHolder(pos);
            topDateLayout.setVisibility(View.GONE);
            myDate.setVisibility(View.GONE);
            otherDate.setVisibility(View.GONE);
            // Read rows get no padding and, since both binders return early for them, take up
            // almost no height; other rows get 5dp above and below.
            if (curChatInfo.isRead()) {
            	rootLayout.setPadding(0, 0, 0, 0);
            } else {
            	int padding = AppUtils.dpToPx(itemView.getContext(), 5.0F);
                rootLayout.setPadding(0, padding, 0, padding);
            }

            switch (type) {
            case SYSTEM:
            	bindToSystem(curChatInfo);
            	break;
            case TEXT:
            case IMAGE:
            case MEDIA:
            case STICKER:
            case REPLY:
            	bindToContent(curChatInfo);
            	break;
            default:
            	break;
            }
            bindTopDate();
        }
	}
	/**
	 * Starts with an empty preview map; bindMyContent and bindOtherContent check it for null
	 * because clearAll sets it to null.
	 */
	public ChatAdapter() {
		super(diffCallback);
		this.urlPreviewMap = new HashMap<>();
	}
	/**
	 * Items count as the same when both getPriority() and getEditCount() match. Contents never
	 * compare equal, so every matched item is bound again on each diff.
	 */
	public static final DiffUtil.ItemCallback<ChatMessage> diffCallback = new DiffUtil.ItemCallback<ChatMessage>() {
        @Override
        public boolean areItemsTheSame(ChatMessage oldItem, ChatMessage newItem) {
            return (oldItem.getPriority() == newItem.getPriority()) && (oldItem.getEditCount() == newItem.getEditCount());
        }
        @Override
        public boolean areContentsTheSame(ChatMessage oldChatInfo, ChatMessage newChatInfo) {
			return false;
        }
    };
	@Override
	protected ChatMessage getItem(int position) {
		return super.getItem(position);
	}
	/**
	 * List.indexOf uses ChatMessage.equals; the result is -1 when the list is null or holds no
	 * equal element.
	 */
	private int indexOfChatInfo(ChatMessage curChatInfo) {
        if (chatInfoList == null) {
            return -1;
        }
		int index = chatInfoList.indexOf(curChatInfo);
		return index;
	}
	/**
	 * Linear search over chatRoomUsers, matching getMessageId() against idx. It returns the first
	 * match, or null when the list is null or nothing matches; the binders call it once per shown
	 * message.
	 */
	private MessageRecord getChatRoomUser(int idx) {
		if (chatRoomUsers == null) {
			return null;
		}
		for (int i = 0; i < chatRoomUsers.size(); i++) {
            MessageRecord chatRoomUser = chatRoomUsers.get(i);
			if (chatRoomUser.getMessageId() == idx) {
				return chatRoomUser;
			}
        }
		return null;
	}
    /**
     * Returns the message idx of the first item in chatInfoList whose idx is not -1, or 0 if there is none.
     */
	public int getFirstMessageIdx() {
        int firstMessageIdx = 0;
        for (int i = 0; i < chatInfoList.size(); i++) {
            ChatMessage chatInfo = chatInfoList.get(i);
            // Rows with -1 are skipped, so a list of only -1 rows, or an empty list, returns 0.
            if (chatInfo.getEditCount() != -1) {
                firstMessageIdx = chatInfo.getEditCount();
                break;
            }
        }
		return firstMessageIdx;
    }
	public int getChatLastReadIdx() {
        LogUtils.logInfo("ChatAdapter", "## getChatLastReadIdx : " + chatLastReadIdx);
		return chatLastReadIdx;
	}
    /**
     * Returns the message idx of the last item in chatInfoList, or -1 if the list is empty.
     */
	public int getLastMessageIdx() {
        int lastMessageIdx;
        // The last index is used as is, even when that row's value is -1.
        if (chatInfoList.size() > 0) {
            lastMessageIdx = chatInfoList.get(chatInfoList.size() - 1).getEditCount();
        } else {
            lastMessageIdx = -1;
        }
		return lastMessageIdx;
	}
	public List<MessageRecord> getChatRoomUsers() {
		return chatRoomUsers;
	}
    /**
     * Returns getRecipient() when it is non-empty. A null member or an empty name gives "-", which
     * callers test for before falling back to tags or getCursor().
     */
    private String getProperUserName(MessageRecord chatRoomUser) {
        if (chatRoomUser == null) {
            LogUtils.logDebug("ChatAdapter", "getProperUserName chatRoomUser null");
            return "-";
        }
        String proper = chatRoomUser.getRecipient();
        String org = chatRoomUser.getRecipient();
        if (proper != null && !proper.isEmpty()) {
            return proper;
        }
        if (org != null && !org.isEmpty()) {
            return org;
        }
        return "-";
    }
	/**
	 * Returns the first row sent by someone else with SUCCESS status. If no row qualifies, the
	 * last row checked is returned, and null comes back only for an empty list.
	 */
	public ChatMessage getFirstOpponentChatInfo() {
        ChatMessage firstOpponentChatInfo = null;
        for (int i = 0; i < chatInfoList.size(); i++) {
            firstOpponentChatInfo = chatInfoList.get(i);
            if (firstOpponentChatInfo.getRetryCount() != myUserIdx
                    && firstOpponentChatInfo.getStatus() == SendStatus.SUCCESS.ordinal()) {
                break;
            }
        }
        return firstOpponentChatInfo;
    }
    /**
     * Get position by message idx as parameter in chatInfoList
     * @param messageIdx
     * @return position, or -1 if not found
     */
	public int getPositionByMessageIdx(int messageIdx) {
		int position;
        String logMsg;
        if (chatInfoList != null) {
            position = -1;
            // Returns the first match, so among duplicate values such as several -1 rows the
            // lowest position is returned.
            for (int i = 0; i < chatInfoList.size(); i++) {
                if (chatInfoList.get(i).getEditCount() == messageIdx) {
                    position = i;
                    break;
                }
            }
            logMsg = "## getPositionByMessageIdx messageIdx : " + messageIdx + ", pos : " + position;
        } else {
            position = -1;
            logMsg = "## getPositionByMessageIdx chatInfoList null";
        }
        LogUtils.logInfo("ChatAdapter", logMsg);
		return position;
    }
    public String getSearchKeyword() {
        return searchKeyword;
    }
    /**
     * Maps getSenderIcon() to a MessageType; any value not listed is treated as TEXT. EMOTICON is
     * produced here, but bindTo has no case for it.
     */
    public MessageType getChatType(ChatMessage chatInfo) {
        String chatType = chatInfo.getSenderIcon();
        MessageType messageType;
        if (chatType.equals("system")) {
            messageType = MessageType.SYSTEM;
        } else if (chatType.equals("text")) {
            messageType = MessageType.TEXT;
        } else if (chatType.equals("image")) {
            messageType = MessageType.IMAGE;
        } else if (chatType.equals("media")) {
            messageType = MessageType.MEDIA;
        } else if (chatType.equals("emoticon")) {
        	messageType = MessageType.EMOTICON;
        } else if (chatType.equals("sticker")) {
        	messageType = MessageType.STICKER;
        } else if (chatType.equals("reply")) {
            messageType = MessageType.REPLY;
        } else {
            messageType = MessageType.TEXT;
        }
        return messageType;
    }
    public boolean isSearchMode() {
        return searchMode;
    }
    /**
     * Searches from startPos towards the start of chatInfoList for the given message,
     * or for a message containing the search keyword when messageInfo is null.
     * @param messageInfo
     * @param startPos position in chatInfoList
     * @return position, or -1 if not found
     */
    public int searchPosByMsgIdxToDown(ChatMessage messageInfo, int startPos) {
        LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToDown startPos : " + startPos);

        if (chatInfoList == null) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToDown chatInfoList null");
            return -1;
        } else if (startPos < 0 || startPos > chatInfoList.size()) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToDown startPos invalid");
            return -1;
        } else if (searchKeyword == null || searchKeyword.isEmpty()) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToDown searchKeyword invalid");
            return -1;
        }
        // Both modes require a non-empty searchKeyword, even when messageInfo is matched by
        // getEditCount(). Example: startPos 5 checks positions 5, 4 and so on down to 0 and
        // returns the first hit.
        int position = -1;
        if (messageInfo == null) {
            for (int i = startPos; i >= 0; i--) {
                ChatMessage chatInfo = chatInfoList.get(i);
                String text = chatInfo.getThumbnail();
                if (countKeywordMatches(text, searchKeyword) > 0) {
                    position = i;
                    break;
                }
            }
        } else {
            for (int i = startPos; i>= 0; i--) {
                if (chatInfoList.get(i).getEditCount() == messageInfo.getEditCount()) {
                    position = i;
                    break;
                }
            }
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToDown messageIdx : " + messageInfo.getEditCount()
                    + ", pos : " + position);
        }
        return position;
    }
    /**
     * Searches from startPos towards the end of chatInfoList for the given message,
     * or for a message containing the search keyword when messageInfo is null.
     * @param messageInfo
     * @param startPos position in chatInfoList
     * @return position, or -1 if not found
     */
    public int searchPosByMsgIdxToUp(ChatMessage messageInfo, int startPos) {
        LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToUp startPos : " + startPos);

        if (chatInfoList == null) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToUp chatInfoList null");
            return -1;
        } else if (startPos < 0 || startPos > chatInfoList.size()) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToUp startPos invalid");
            return -1;
        } else if (searchKeyword == null || searchKeyword.isEmpty()) {
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToUp searchKeyword invalid");
            return -1;
        }
        int position = -1;
        if (messageInfo == null) {
            // Example: startPos 2 in a list of 6 checks positions 2 through 5 and returns the
            // first one whose getThumbnail() contains the keyword.
            for (int i = startPos; i < chatInfoList.size(); i++) {
                ChatMessage chatInfo = chatInfoList.get(i);
                String text = chatInfo.getThumbnail();
                if (countKeywordMatches(text, searchKeyword) > 0) {
                    position = i;
                    break;
                }
            }
        } else {
            for (int i = startPos; i < chatInfoList.size(); i++) {
                if (chatInfoList.get(i).getEditCount() == messageInfo.getEditCount()) {
                    position = i;
                    break;
                }
            }
            LogUtils.logInfo("ChatAdapter", "## searchPosByMsgIdxToUp messageIdx : " + messageInfo.getEditCount()
                    + ", pos : " + position);
        }
        return position;
    }
	public void setChatEventListener(ChatEventListener eventListener) {
		chatEventListener = eventListener;
	}
	/**
	 * The first call keeps the caller's list and submits it, so that list object becomes the
	 * adapter's data. Later calls copy the new rows into that same object with clear and addAll.
	 * Either way notifyDataSetChanged then rebinds every row.
	 */
	public void setChatInfoList(List<ChatMessage> chatInfoList) {
		if (this.chatInfoList == null) {
			this.chatInfoList = chatInfoList;
			submitList(chatInfoList);
		} else {
			this.chatInfoList.clear();
			this.chatInfoList.addAll(chatInfoList);
		}
        notifyDataSetChanged();
    }
	/**
	 * Set this before the rows bind; showChatLastRead may set it to 0 during a bind.
	 */
	public void setChatLastReadIdx(int lastReadIdx) {
        LogUtils.logInfo("ChatAdapter", "## setChatLastReadIdx : " + lastReadIdx);
		chatLastReadIdx = lastReadIdx;
	}
	public void setRoomInfo(RoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}
	public void setChatRoomUsers(List<MessageRecord> chatRoomUsers) {
		this.chatRoomUsers = chatRoomUsers;
	}
    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
    }
    public void setSearchMode(boolean b) {
        searchMode = b;
    }
    public void setMyUserIdx(int myProfile) {
        myUserIdx = myProfile;
    }
    /**
     * The bounce happens only when that position is bound afterwards, and bounceViewHolder uses it
     * up once.
     */
    public void setViewBounce(int bouncePos) {
        LogUtils.logInfo("ChatAdapter", "## setViewBounce pos : " + bouncePos);
        bounceViewPos = bouncePos;
    }
    /**
     * Save the given chats in the local database
     * @param context
     * @param chatInfo
     */
	public void saveChatInfoList(Context context, List<ChatMessage> chatInfo) {
		DatabaseService dbInstance = DatabaseService.getInstance(context);
		dbInstance.updateChatInfos(chatInfo);
	}
     /**
      * Writes per-message read counts from the counter list: a match on getSentCount() against
      * getEditCount() stores getReceivedCount(). The walk starts at the last row, and lastFoundIdx
      * moves forward past each match, so the counters must follow that same order. Example: rows
      * 10, 11, 12 and counters for 12 then 10; row 12 matches the first counter, row 11 scans only
      * the second counter and misses, and row 10 matches the second.
      */
     public void updateHitCount(List<MessageCounter> chatCountInfoList) {
        if (chatCountInfoList == null) {
            LogUtils.logDebug("ChatAdapter", "## updateHitCount chatCountInfoList null or size 0");
            return;
        } else {
            LogUtils.logInfo("ChatAdapter", "## updateHitCount map size : " + chatCountInfoList.size());
        }

        MessageCounter chatCountInfo;
        boolean found;
        int lastFoundIdx = 0;
        List<ChatMessage> chatInfoList = new ArrayList<>();
        // Walk from the last item; counters are matched in order, continuing after the last match
        for (int i = this.chatInfoList.size() - 1; i >= 0; i--) {
            // Only rows whose count was written are collected for the listener, and each one is
            // also redrawn through notifyItemChanged.
            ChatMessage chatInfo = this.chatInfoList.get(i);
            found = false;
            if (chatCountInfoList.size() > 0) {
                for (int j = lastFoundIdx; j < chatCountInfoList.size(); j++) {
                    chatCountInfo = chatCountInfoList.get(j);
                    int messageIdx = chatCountInfo.getSentCount();
                    if (messageIdx == chatInfo.getEditCount()) {
                        chatInfo.setReadCount(chatCountInfo.getReceivedCount());
                        chatInfoList.add(chatInfo);
                        notifyItemChanged(i);
                        lastFoundIdx = j + 1;
                        found = true;
                        break;
                    }
                }
                // Messages without a counter get a hit count of 0
                if (!found && chatInfo.getReadCount() != 0) {
                    // A row with no counter drops to 0, but only when it was non-zero, so rows
                    // already at 0 are neither redrawn nor reported.
                    chatInfo.setReadCount(0);
                    chatInfoList.add(chatInfo);
                    notifyItemChanged(i);
                }
            } else {
                // An empty counter list resets every row to 0 and reports all of them.
                chatInfo.setReadCount(0);
                chatInfoList.add(chatInfo);
                notifyItemChanged(i);
            }
        }
        if (chatEventListener != null) {
            chatEventListener.onHitCountUpdated(chatInfoList);
		}
	}
	@Override
	public int getItemCount() {
        return super.getItemCount();
	}
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	/**
	 * Adds getMediaCount() to getImageCount() pairs to hitCountArray. Keys are never removed
	 * except by clearAll, so hidden rows accumulate across calls until the adapter is cleared.
	 */
	public void putHitCounts(List<MessageStats> chatCountInfoList) {
        if (hitCountArray == null) {
            hitCountArray = new SparseIntArray();
        }
		for (MessageStats chatCountInfo : chatCountInfoList) {
            hitCountArray.append(chatCountInfo.getMediaCount(), chatCountInfo.getImageCount());
        }
	}
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtils.logInfo("ChatAdapter", "## onBindViewHolder p : "+position);
        // Every holder is a MessageViewHolder because onCreateViewHolder creates no other kind.
        ChatMessage chatInfo = getItem(position);
        ((MessageViewHolder) holder).bindTo(chatInfo);
    }
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtils.logInfo("ChatAdapter", "## onCreateViewHolder vT : "+viewType);
		// One layout serves every row whatever viewType is, and getItemViewType keeps the default,
		// so all holders can be reused for any message.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent,false);
		return new MessageViewHolder(view);
	}
	/**
	 * Clears the pictures as the holder goes to the pool, before it is bound to another message.
	 */
	@Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof MessageViewHolder) {
        	(((MessageViewHolder) holder)).clearImages();
        }
    }

	/**
	 * Inserts at position 0 and announces only that insertion, so the rows already shown move down
	 * one place without being rebound.
	 */
	public void addChatInfoFront(ChatMessage chatInfo) {
		LogUtils.logInfo("ChatAdapter", "## addChatInfoFront");
		this.chatInfoList.add(0, chatInfo);
		notifyItemInserted(0);
	}
	/**
	 * Reverses the caller's list in place, then inserts each item at position 0, which keeps the
	 * original order at the front. Example: [a, b, c] is reversed to [c, b, a], and inserting c,
	 * then b, then a gives [a, b, c, ...]. An item whose getEditCount() is already present
	 * replaces that row instead of being inserted.
	 */
	public void addChatInfoListFront(List<ChatMessage> chatInfoList) {
        if (chatInfoList == null || chatInfoList.isEmpty()) {
            LogUtils.logDebug("ChatAdapter", "## addChatInfoListFront list null or size 0");
            return;
        }
        LogUtils.logDebug("ChatAdapter", "## addChatInfoListFront list size : " + chatInfoList.size());
		Collections.reverse(chatInfoList);
		for (ChatMessage chatInfo : chatInfoList) {
            int position = getPositionByMessageIdx(chatInfo.getEditCount());
            if (position == -1) {
			    this.chatInfoList.add(0, chatInfo);
                notifyItemInserted(0);
            } else {
                LogUtils.logDebug("ChatAdapter", "## addChatInfoListFront item exist already :" + position);
                this.chatInfoList.set(position, chatInfo);
                notifyItemChanged(position);
            }
		}
	}
    /**
     * Appends the given chats at the end of the list.
     * @param chatInfoList
     */
	public void addChatInfoListBack(List<ChatMessage> chatInfoList) {
		if (chatInfoList == null || chatInfoList.isEmpty()) {
            return;
        }
        // getItemCount() equals the size of chatInfoList here because both read the same list, so
        // the new rows go after the current last row.
        int insertIndex = getItemCount();
        int itemCount = chatInfoList.size();
        this.chatInfoList.addAll(insertIndex, chatInfoList);
        notifyItemRangeInserted(insertIndex, itemCount);
	}
	/**
	 * Drops all adapter data. With chatInfoList set to null, the next setChatInfoList keeps and
	 * submits a new list again, and until then the search and delete methods return early.
	 */
	public void clearAll(){
		if (chatInfoList != null) {
			chatInfoList.clear();
			chatInfoList = null;
		}
		if (chatRoomUsers != null) {
			chatRoomUsers.clear();
			chatRoomUsers = null;
		}
		if(hitCountArray != null) {
			hitCountArray.clear();
			hitCountArray = null;
		}
		if(urlPreviewMap != null) {
			urlPreviewMap.clear();
            urlPreviewMap = null;
        }
	}
    /**
     * Counts how many times findStr is found in text
     *
     * @param text
     * @param findStr
     * @return number of matches
     */
	public long countKeywordMatches(String text, String findStr) {
        // A null text counts as zero matches, so rows without text never match a search.
        if (text == null) {
            return 0;
        }

        // Pattern.quote makes the keyword match literally, so characters such as "." or "*" are
        // not treated as regex syntax. Matches do not overlap: "aaa" with "aa" counts 1, and
        // "aXaXa" with "a" counts 3.
        Pattern pattern = Pattern.compile(Pattern.quote(findStr));
        Matcher m = pattern.matcher(text);
        int counter = 0;
        while (m.find()) {
            counter++;
        }
        LogUtils.logInfo("ChatAdapter", "## count res : " + counter);
        return counter;
    }
	/**
	 * Removes every row whose getEditCount() is -1 and announces each removal.
	 */
	public void deleteAllTempChatInfo() {
		LogUtils.logInfo("ChatAdapter", "## deleteAllTempChatInfoInList");
        if (chatInfoList == null) {
            return;
        }
        // Temporary chats have the message idx -1
        Iterator<ChatMessage> iterator = chatInfoList.iterator();
        while (iterator.hasNext()) {
            ChatMessage tempChatInfo = iterator.next();

            if (tempChatInfo.getEditCount() == -1) {
                // The position is taken before removal. Earlier -1 rows have already been removed,
                // so the first -1 row found is the current one, and its position equals the
                // iterator's index.
                int removedPos = getPositionByMessageIdx(tempChatInfo.getEditCount());
                iterator.remove();
                LogUtils.logInfo("ChatAdapter", "## deleteAllTempChatInfoInList removed : " + removedPos);
                if (removedPos != -1) {
                    notifyItemRemoved(removedPos);
                }
            }
        }
	}
    /**
     * Marks the matching row as read, saves it to the database and redraws it. After this,
     * bindToContent and bindToSystem return early for the row and it stays empty. A null argument
     * or a row not in the list changes nothing.
     */
    public void updateChatInfoFlag(Context context, ChatMessage chatInfo) {
        if (context == null || chatInfo == null) {
            return;
        }
        int position = indexOfChatInfo(chatInfo);
        ChatMessage tempChat = position != -1 ? chatInfoList.get(position) : null;
        if (tempChat == null) {
            return;
        }
        tempChat.setRead(true);
        DatabaseService dbService = DatabaseService.getInstance(context);
        dbService.updateChatInfo(tempChat);
        notifyItemChanged(position);
    }
    /**
     * Deletes a chat whose sending failed from the local database and the list
     *
     * @param context
     * @param chatInfo
     */
    public void deleteSendFailedChatInfo(Context context, ChatMessage chatInfo) {
        if (context == null || chatInfo == null) {
            return;
        }
        int idx = indexOfChatInfo(chatInfo);
        LogUtils.logInfo("ChatAdapter", "## deleteSendFailedChatInfo idx : " + idx);
        if (idx != -1) {
            ChatMessage tempChat = chatInfoList.get(idx);
            if (tempChat != null) {
                DatabaseService dbService = DatabaseService.getInstance(context);
                // The database copy is removed by getTimestamp() and then updated, before the row
                // leaves the list and the screen.
                dbService.deleteChatWriteInfo(tempChat.getTimestamp());
                dbService.updateChatInfo(tempChat);

                chatInfoList.remove(idx);
                notifyItemRemoved(idx);
            } else {
                LogUtils.logInfo("ChatAdapter", "## deleteSendFailedChatInfo info null");
            }
        }
    }
    /**
     * In search mode only, returns the first chat in the given list whose getThumbnail() contains
     * searchKeyword. A null or empty list, or a list with no match, gives null.
     */
    public ChatMessage findChatInfoWithKeyword(List<ChatMessage> chats) {
        if (!searchMode) {
            return null;
        }
        ChatMessage chatInfo_ = null;
        boolean found = false;
        if (chats != null && !chats.isEmpty()) {
            for (int i = 0; i < chats.size(); i++) {
                chatInfo_ = chats.get(i);
                String text = chatInfo_.getThumbnail();
                if (countKeywordMatches(text, searchKeyword) > 0) {
                    found = true;
                    break;
                }
            }
            return found ? chatInfo_ : null;
        }
        return null;
    }
}
