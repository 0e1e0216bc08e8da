/*
 * Feeds a ViewPager with one header page per chat room, each page showing the room name as a
 * clickable title over a background image. The constructor draws one random local background index
 * for each room position, so a page gets the same bundled picture whenever it is recreated.
 * instantiateItem inflates and fills a page, adds it to the container and returns the view itself
 * as the page key, which isViewFromObject and destroyItem depend on. loadBackground asks Glide for
 * a remote image built from the room's URL and a tag or text name chosen by category.
 * applyBackground sets the pre-drawn bundled drawable when there is no name or the remote load
 * fails.
 */
package norraren.app.futurepia.messenger.chatroom.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Random;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.TextMessage;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ChatRoomHeaderPagerAdapter extends PagerAdapter {
    private ArrayList<? extends ChatRoomDetails> rooms;
    private HeaderCategory category;
    private HeaderRoomClickListener listener;
    /**
     * One random background choice per room position, filled once in the constructor and later
     * read by applyBackground using the page position.
     */
    private ArrayList<Integer> backgroundIndexes;
    /**
     * Upper bound for nextInt, so each stored value is 0 to 9, which matches the ten drawables
     * applyBackground can pick.
     */
    private static int backgroundCount = 10; // resource # of background image

    public enum HeaderCategory {
        recommend, tag
    }

    public interface HeaderRoomClickListener {
        void onRoomTitleClick(View v, ChatRoomDetails room);
    }

    /**
     * rooms must be non-null here because rooms.size() is called, even though getCount treats a
     * null list as zero pages.
     */
    public ChatRoomHeaderPagerAdapter(HeaderCategory category, ArrayList<? extends ChatRoomDetails> rooms, HeaderRoomClickListener listener) {
        this.rooms = rooms;
        this.listener = listener;
        this.category = category;
        Random rand = new Random();
        // Exactly rooms.size() entries are drawn, one per position. For example, three rooms might
        // give [7, 0, 4].
        backgroundIndexes = new ArrayList<>(rooms.size());
        for(int i=0; i < rooms.size(); i++)
            backgroundIndexes.add(rand.nextInt(backgroundCount));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return rooms==null? 0 : rooms.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent. The container supplies layout params when addView attaches the
        // page below.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_my_chat_room_header_view_pager, null);
        LogUtils.logInfo("MyChatRoomHeaderAdapter","instantiateItem : " + position);
        // Missing data or an out-of-range position still produces an empty page added to the
        // container, so the pager always gets a view back for the position it asked for.
        if(rooms == null || position >= rooms.size()){
            container.addView(view);
            return view;
        }

        try{
            ChatRoomDetails room = rooms.get(position);
            TextView titleView = view.findViewById(R.id.tv_group_room_title);
            titleView.setText(room.getRoomName());
            // The anonymous listener captures this page's room, so a tap reports the room that was
            // bound to the page.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( listener != null)
                        listener.onRoomTitleClick(v, room);
                }
            });

            // background & background filter view setting
            loadBackground(view, room, position);
        }
        catch(ClassCastException e){
            // The exception is only logged, and the page, possibly half filled, is still added and
            // returned below.
            LogUtils.logException("MyChatRoomHeaderAdapter", e);
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, the object that instantiateItem returned.
        return view == object;
    }

    /**
     * The page position arrives as backgroundIndex. It indexes backgroundIndexes, not the
     * drawables directly.
     */
    private void loadBackground(View view, ChatRoomDetails room, int backgroundIndex){
        ImageView backgroundView = view.findViewById(R.id.iv_group_bg);
        String iUrl = room.getImageUrl();
        String iName = null;
        // For category tag the name is the room's tag name. Otherwise only a room that is also a
        // TextMessage supplies a name, its text. Any other room leaves iName null and gets the
        // local background.
        if( category == HeaderCategory.tag)
            iName = room.getTagName();
        else if( room instanceof TextMessage )
            iName = ((TextMessage) room).getText();

        // The filter overlay is made visible on both the remote and the local path.
        view.findViewById(R.id.v_bg_filter).setVisibility(View.VISIBLE);
        if( iName == null || iName.isEmpty())
            applyBackground(view, backgroundIndex);
        else{
            // The URL is iUrl and iName joined as they are, with no separator added between them.
            Glide.with(view.getContext())
                    .load(iUrl + iName)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into
                            // backgroundView as normal.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the bundled drawable is set as the view's background.
                            // Returning true tells Glide the failure is handled, so the target's
                            // own failure handling is not run.
                            applyBackground(view, backgroundIndex);
                            return true;
                        }
                    })
                    .into(backgroundView);
        }
    }
    private void applyBackground(View view, int backgroundIndex){
        ImageView backgroundView = view.findViewById(R.id.iv_group_bg);
        int backgrondId;
        // Maps the stored random value for this position to a drawable. Values 1 to 9 pick img_02
        // to img_10; for example, 4 gives the cherries image. Value 0, or any other value, takes
        // the default branch, which sets img_01 and returns early.
        switch (backgroundIndexes.get(backgroundIndex)){
            case 1: backgrondId=R.drawable.img_02_flower; break;
            case 2: backgrondId=R.drawable.img_03_community; break;
            case 3: backgrondId=R.drawable.img_04_birthday_cake; break;
            case 4: backgrondId=R.drawable.img_05_cherries; break;
            case 5: backgrondId=R.drawable.img_06_coffee; break;
            case 6: backgrondId=R.drawable.img_07_coffee; break;
            case 7: backgrondId=R.drawable.img_08_sea; break;
            case 8: backgrondId=R.drawable.img_09_skateboard; break;
            case 9: backgrondId=R.drawable.img_10_success; break;
            default: backgroundView.setBackgroundResource(R.drawable.img_01_concert); return;
        }
        backgroundView.setBackgroundResource(backgrondId);

    }

}
