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

    private ArrayList<String> tags = null;

    private long expires;

    private String extra;

    private String limit;

    /**
     * kind, slot and index start at -1 rather than 0, so a fresh instance never shows 0 for them.
     */
    private int kind = -1;

    private ArrayList<String> recipients = null;

    private int viewCount = 0;

    private int detail = 0;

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

    private ArrayList<ImageItem> attachments = null;

    private String reason;

    private String label = null;

    private String summary = null;

    private String text = null;

    private long updated = 0;

    public MessageDetail() {
    }

    public long g() {
        return expires;
    }

    public int h(){
        return kind;
    }

    public String e(){return tag;}

    public String b() {
        return code;
    }

    /**
     * Returns the stored list itself, not a copy, and null until M is called. Changes through the
     * result affect this object.
     */
    public List<String> j() {
        return recipients;
    }


    public String p() {
        return address;
    }

    public long o() {
        return created;
    }

    public int s() {
        return viewCount;
    }

    public int t() {
        return detail;
    }

    public String q() {
        return icon;
    }

    public String n() {
        return preview;
    }

    public int A() {
        return sortOrder;
    }

    public int m() {
        return mode;
    }

    public List<String> i() {
        return tags;
    }

    public ArrayList<ImageItem> l() {
        return attachments;
    }

    public String r() {
        return limit;
    }

    public String u() {
        return badge;
    }

    public String w() {
        return footer;
    }

    public int x() {
        return index;
    }

    public String f() {
        return headline;
    }

    public String c() {
        return reason;
    }

    // Joins the recipients with single spaces.
    public String k() {
        // A null or empty recipient list yields "". For example, ["a", "b"] gives "a b".
        final StringBuilder sb = new StringBuilder();

        if(recipients!=null && recipients.size()>0){
            final Iterator<String> iter = recipients.iterator();

            while(iter.hasNext()){
                sb.append(iter.next());
                // The separator goes only before another element, so there is no trailing space.
                if(iter.hasNext()){
                    sb.append(" ");
                }
            }
        }

        return sb.toString();
    }

    public String d() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {
        // The order of these writes defines the parcel layout. Any reader must take the same types
        // in the same sequence.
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
        dest.writeInt(detail);
        dest.writeString(address);

        dest.writeLong(created);
        dest.writeLong(updated);
        dest.writeLong(expires);
        dest.writeString(text);
        dest.writeString(limit);
        dest.writeString(code);
        dest.writeString(tag);
        dest.writeString(extra);
        dest.writeString(reason);
        dest.writeStringList(recipients);

    }

    // This creator reads plain strings, not MessageDetail instances.
    public static final Creator<String> CREATOR = new Creator<String>() {

        @Override
        public String createFromParcel(final Parcel in) {
            return in.readString();
        }

        @Override
        public String[] newArray(final int size) {
            return new String[size];
        }
    };


    /**
     * Stores the number as its decimal text in the same field that C sets, so the later call wins.
     * For example, B(7) leaves "7".
     */
    public void B(int ordinal) {
        code = String.valueOf(ordinal);
    }


    public void a(String key) {
        // Null and empty keys are ignored. Duplicates are kept in insertion order.
        if(key!=null && !key.isEmpty()) {
            // The list is created on the first accepted key, so i() returns null until then.
            if (tags == null) {
                tags = new ArrayList<String>();
            }
            tags.add(key);
        }
    }

    public void D(String unescaped) {
        reason = unescaped;
    }

    public void b0(String position) {
        summary = position;
    }

    public void K(long ordinal) {
        expires = ordinal;
    }

    public void X(String key) {
        label = key;
    }

    public void U(String key) {
        limit = key;
    }

    public void P(String key) {
        preview = key;
    }

    public void L(int ordinal) {
        kind = ordinal;
    }

    public void H(String key){
        extra = key;
    }

    public void T(String key) {
        icon = key;
    }

    public void Q(long key) {
        created = key;
    }

    public void I(String key){
        tag = key;
    }

    public void c0(int i) {
        sortOrder = i;
    }

    /**
     * Keeps the caller's list reference, so later changes by the caller show up here.
     */
    public void M(ArrayList<String> value) {
        recipients = value;
    }

    public void E(String unescaped) {
        text = unescaped;
    }

    public void Z(String key) {
        subtitle = key;
    }

    public void N(ArrayList<ImageItem> value) {
        attachments = value;
    }

    public void V(int i) {
        viewCount = i;
    }

    public void R(String key) {
        address = key;
    }

    public void W(int ordinal) {
        detail = ordinal;
    }

    public void J(String key) {
        headline = key;
    }

    public void Y(int i) {
        index = i;
    }

    public void G(int position) {
        slot = position;
    }


    public void S(long i) {
        updated = i;
    }


    public void O(int i) {
        mode = i;
    }


    public void C(String key) {
        code = key;
    }
}
