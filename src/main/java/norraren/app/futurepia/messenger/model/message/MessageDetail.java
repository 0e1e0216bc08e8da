/*
 * Carries one message's display and metadata fields as a Parcelable so it can be passed between
 * Android components. Setters fill the values, getters read them back, and writeToParcel flattens
 * them into a Parcel. CREATOR rebuilds a new instance by reading the same fields in the same
 * order. tags and attachments are set here but are not part of the parcel, so an instance created
 * from a parcel has both null. getJoinRecipients derives one string from the recipient list.
 */
package norraren.app.futurepia.messenger.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import norraren.app.futurepia.messenger.model2.ImageItem;

public class MessageDetail implements Parcelable {

    private String icon;

    private String preview;

    private String code;

    private long created;

    /**
     * Stays null until addTag receives its first non-empty key.
     */
    private ArrayList<String> tags = null;

    private long expires;

    private String extra;

    private int limit;

    /**
     * Starts at -1, as do slot and index, until a setter runs; the parcel carries whatever value
     * is held.
     */
    private int kind = -1;

    /**
     * Set by setRecipients without copying, and written with writeStringList as the last item of
     * the parcel.
     */
    private ArrayList<String> recipients = null;

    private int viewCount = 0;

    private String detail;

    private int mode = 0;

    private int slot = -1;

    private String tag;

    private int sortOrder = 0;

    private String address = null;

    private String badge = null;

    private String headline = null;

    private String subtitle = null;

    private int index = -1;

    private String footer = null;

    /**
     * Held only in memory: writeToParcel does not write it, so it is null in a copy made from a
     * parcel.
     */
    private ArrayList<ImageItem> attachments = null;

    private String reason;

    private String label = null;

    private String summary = null;

    private String text = null;

    private long updated = 0;

    public MessageDetail() {
    }

    public long getExpires() {
        return expires;
    }

    public int getKind(){
        return kind;
    }

    public String getTag(){return tag;}

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in this object and in
     * later parcels; may be null.
     */
    public List<String> getRecipients() {
        return recipients;
    }


    public String getAddress() {
        return address;
    }

    public long getCreated() {
        return created;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getDetail() {
        return detail;
    }

    public String getIcon() {
        return icon;
    }

    public String getPreview() {
        return preview;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getMode() {
        return mode;
    }

    public List<String> getTags() {
        return tags;
    }

    public ArrayList<ImageItem> getAttachments() {
        return attachments;
    }

    public int getLimit() {
        return limit;
    }

    public String getBadge() {
        return badge;
    }

    public String getFooter() {
        return footer;
    }

    public int getIndex() {
        return index;
    }

    public String getHeadline() {
        return headline;
    }

    public String getReason() {
        return reason;
    }

    // Joins the recipients with single spaces.
    public String getJoinRecipients() {
        final StringBuilder sb = new StringBuilder();

        // Null and empty lists both yield an empty string.
        if(recipients!=null && recipients.size()>0){
            final Iterator<String> iter = recipients.iterator();

            while(iter.hasNext()){
                sb.append(iter.next());
                // A space is added only when another element follows, so ["a","b","c"] becomes "a
                // b c" with no trailing space.
                if(iter.hasNext()){
                    sb.append(" ");
                }
            }
        }

        return sb.toString();
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        // The order and types of these writes form the parcel layout; createFromParcel must read
        // the same types in the same sequence, and inserting, removing or retyping a field on one
        // side only shifts every later value.
        dest.writeInt(kind);
        dest.writeInt(slot);
        dest.writeInt(index);
        dest.writeString(label);
        dest.writeString(subtitle);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(footer);
        dest.writeString(headline);
        dest.writeString(badge);
        dest.writeString(preview);
        dest.writeInt(viewCount);
        dest.writeInt(sortOrder);
        dest.writeInt(mode);
        dest.writeString(detail);
        dest.writeString(address);

        // The three timestamps go in as longs; reading any of them as an int would misalign every
        // field after it.
        dest.writeLong(created);
        dest.writeLong(updated);
        dest.writeLong(expires);
        dest.writeString(text);
        dest.writeInt(limit);
        dest.writeString(code);
        dest.writeString(tag);
        dest.writeString(extra);
        dest.writeString(reason);
        dest.writeStringList(recipients);

    }

    // This creator reads MessageDetail instances in the order writeToParcel writes them.
    public static final Creator<MessageDetail> CREATOR = new Creator<MessageDetail>() {

        @Override
        public MessageDetail createFromParcel(final Parcel in) {
            final MessageDetail m = new MessageDetail();
            // Private fields are assigned directly, which the anonymous class may do as a member
            // of MessageDetail; this also restores fields such as slot, updated and label that
            // have no getter.
            m.kind = in.readInt();
            m.slot = in.readInt();
            m.index = in.readInt();
            m.label = in.readString();
            m.subtitle = in.readString();
            m.summary = in.readString();
            m.icon = in.readString();
            m.footer = in.readString();
            m.headline = in.readString();
            m.badge = in.readString();
            m.preview = in.readString();
            m.viewCount = in.readInt();
            m.sortOrder = in.readInt();
            m.mode = in.readInt();
            m.detail = in.readString();
            m.address = in.readString();
            m.created = in.readLong();
            m.updated = in.readLong();
            m.expires = in.readLong();
            m.text = in.readString();
            m.limit = in.readInt();
            m.code = in.readString();
            m.tag = in.readString();
            m.extra = in.readString();
            m.reason = in.readString();
            // Rebuilds recipients as a new ArrayList from the list written last by writeToParcel.
            m.recipients = in.createStringArrayList();
            return m;
        }

        @Override
        public MessageDetail[] newArray(final int size) {
            return new MessageDetail[size];
        }
    };


    public void setCode(int ordinal) {
        // Stores the decimal text of the number, e.g. 42 becomes "42"; the setCode(String)
        // overload stores a string as given.
        code = String.valueOf(ordinal);
    }


    public void addTag(String key) {
        // Null and empty keys are ignored; duplicates are kept, so adding "x" twice gives a list
        // of two entries.
        if(key!=null && !key.isEmpty()) {
            // Creates the list lazily, so tags stays null until a real key arrives.
            if (tags == null) {
                tags = new ArrayList<String>();
            }
            tags.add(key);
        }
    }

    public void setReason(String unescaped) {
        reason = unescaped;
    }

    public void setSummary(String position) {
        summary = position;
    }

    public void setExpires(long ordinal) {
        expires = ordinal;
    }

    public void setLabel(String key) {
        label = key;
    }

    public void setLimit(int key) {
        limit = key;
    }

    public void setPreview(String key) {
        preview = key;
    }

    public void setKind(int ordinal) {
        kind = ordinal;
    }

    public void setExtra(String key){
        extra = key;
    }

    public void setIcon(String key) {
        icon = key;
    }

    public void setCreated(long key) {
        created = key;
    }

    public void setTag(String key){
        tag = key;
    }

    public void setSortOrder(int i) {
        sortOrder = i;
    }

    public void setRecipients(ArrayList<String> value) {
        recipients = value;
    }

    public void setText(String unescaped) {
        text = unescaped;
    }

    public void setSubtitle(String key) {
        subtitle = key;
    }

    public void setAttachments(ArrayList<ImageItem> value) {
        attachments = value;
    }

    public void setViewCount(int i) {
        viewCount = i;
    }

    public void setAddress(String key) {
        address = key;
    }

    public void setDetail(String key) {
        detail = key;
    }

    public void setHeadline(String key) {
        headline = key;
    }

    public void setIndex(int i) {
        index = i;
    }

    public void setSlot(int position) {
        slot = position;
    }


    public void setUpdated(long i) {
        updated = i;
    }


    public void setMode(int i) {
        mode = i;
    }


    public void setCode(String key) {
        code = key;
    }
}
