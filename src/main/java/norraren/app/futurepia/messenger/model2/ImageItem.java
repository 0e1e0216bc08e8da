/*
 * Describes one image or media entry together with its on-screen zoom, matrix and crop-rectangle
 * state, and moves it between components as an Android Parcel or a JSON object. The Parcel
 * constructor and writeToParcel handle the same fields in the same order. fromJson reads back
 * every key toJson writes except imgMatrix and rectF. setImgMatrix keeps a private copy of a
 * matrix and derives a scale and two offsets from it, and only those three floats travel through
 * the Parcel and through fromJson.
 */
package norraren.app.futurepia.messenger.model2;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem implements Serializable, Parcelable {

    /**
     * Starts true for items built with the no-argument constructor; the Parcel and JSON paths
     * overwrite it with the stored value.
     */
    private boolean isFirstLoadItem = true;

    private int   imageHeight;
    private int   imageWidth;

    private String domain        = "";
    private String thumbnail     = "";
    private String uniqueId      = "";
    private String origin        = "";

    private String type          = "";
    private String media         = "";
    private String adFileIdx     = "";
    private String imageFileIdx  = "";
    private String mediaFileIdx  = "";

    // controller 값
    private float currentZoom    = 0;
    private float initialZoom    = 0;

    /**
     * An owned copy created lazily by setImgMatrix. It stays null until a non-null matrix is set,
     * and neither the Parcel constructor nor fromJson restores it.
     */
    private Matrix imgMatrix     = null;
    /**
     * Derived from imgMatrix by setImgMatrix, or restored directly by the Parcel constructor and
     * fromJson.
     */
    private float imgMatrixScale   = 0;
    private float imgMatrixOffsetX = 0;
    private float imgMatrixOffsetY = 0;

    /**
     * An owned copy created lazily by setRectF. It is carried through a Parcel only on API 23 and
     * later.
     */
    private RectF rectF          = null;

    /**
     * 이미지 출력을 마지막으로 했던 화면
     */
    private String capturedBitmapPath = "";

    /**
     * 현재 애플리케이션이 가지고 있는 루트 경로
     */
    private String appFolderRootPath = "";

    public ImageItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving or adding a field on one
     * side only shifts every later read and corrupts the item.
     */
    public ImageItem(Parcel in) {
        domain = in.readString();
        thumbnail = in.readString();
        uniqueId = in.readString();
        origin = in.readString();
        imageHeight = in.readInt();
        imageWidth = in.readInt();
        type = in.readString();
        media = in.readString();
        adFileIdx = in.readString();
        imageFileIdx = in.readString();
        mediaFileIdx = in.readString();
        currentZoom = in.readFloat();
        initialZoom = in.readFloat();
        imgMatrixScale = in.readFloat();
        imgMatrixOffsetX = in.readFloat();
        imgMatrixOffsetY = in.readFloat();

        // Uses the same API-level check as writeToParcel, because readTypedObject exists only from
        // API 23. Reader and writer therefore include or skip the rectF slot together, and a null
        // rectF comes back as null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rectF = in.readTypedObject(RectF.CREATOR);
        }
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isFirstLoadItem = in.readByte() != 0;
        capturedBitmapPath = in.readString();
        appFolderRootPath = in.readString();
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /**
     * Each key is read with a getter that throws JSONException when the key is missing or of the
     * wrong type, so the input must hold all of them, as toJson produces. Doubles are narrowed to
     * float.
     */
    public static ImageItem fromJson(JSONObject json) throws JSONException {

        ImageItem item = new ImageItem();
        item.setDomain(json.getString("domain"));
        item.setThumbnail(json.getString("thumbnail"));
        item.setUniqueId(json.getString("uniqueId"));
        item.setOrigin(json.getString("origin"));

        item.setImageWidth(json.getInt("imageWidth"));
        item.setImageHeight(json.getInt("imageHeight"));
        item.setType(json.getString("type"));
        item.setMedia(json.getString("media"));
        item.setAdFileIdx(json.getString("adFileIdx"));
        item.setImageFileIdx(json.getString("imageFileIdx"));
        item.setMediaFileIdx(json.getString("mediaFileIdx"));
        item.setCurrentZoom((float) json.getDouble("currentZoom"));
        item.setInitialZoom((float) json.getDouble("initialZoom"));

        // These three values are assigned directly rather than through setImgMatrix, so imgMatrix
        // itself stays null after fromJson.
        item.imgMatrixScale = (float) json.getDouble("imgMatrixScale");
        item.imgMatrixOffsetX = (float) json.getDouble("imgMatrixOffsetX");
        item.imgMatrixOffsetY = (float) json.getDouble("imgMatrixOffsetY");

        item.setFirstLoadItem(json.getBoolean("isFirstLoadItem"));
        item.setCapturedBitmapPath(json.getString("capturedBitmapPath"));
        item.setAppFolderRootPath(json.getString("appFolderRootPath"));

        return item;
    }

    /**
     *  imgMatrix 를 통해서 imgMatrixOffset 계산
     */
    private float[] extractMatrixValues(Matrix matrix) {

        // Parses the text of Matrix.toString, which lists the nine values row by row, for example
        // Matrix{[2.0, 0.0, 10.0][0.0, 2.0, 20.0][0.0, 0.0, 1.0]}. The result holds entries 0, 2
        // and 5 of that row-major layout: the X scale and the X and Y translations.
        float[] arr = new float[3];

        String strMatrix = matrix.toString();

        // Joining the rows with a comma first, then stripping the braces, the word Matrix and the
        // remaining brackets, turns the example into "2.0, 0.0, 10.0,0.0, 2.0, 20.0,0.0, 0.0,
        // 1.0", which is nine comma-separated numbers.
        strMatrix = strMatrix.replace("][", ",");
        strMatrix = strMatrix.replace("{", "");
        strMatrix = strMatrix.replace("}", "");
        strMatrix = strMatrix.replace("Matrix", "");
        strMatrix = strMatrix.replace("]", "");
        strMatrix = strMatrix.replace("[", "");

        String[] splitStr = strMatrix.split(",");

        // Trimming removes the space after each comma so Float.valueOf gets bare numbers. Any
        // other text layout makes Float.valueOf throw NumberFormatException or the indexing throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < splitStr.length; i++) {
            splitStr[i] = splitStr[i].trim();
        }

        // For the example matrix this yields 2.0, 10.0 and 20.0.
        float sX = Float.valueOf(splitStr[0]);
        float skewX = Float.valueOf(splitStr[2]);
        float skewY = Float.valueOf(splitStr[5]);

        arr[0] = sX;
        arr[1] = skewX;
        arr[2] = skewY;

        return arr;
    }


    public boolean isFirstLoadItem() {
        return isFirstLoadItem;
    }

    public void setAdFileIdx(String adFileIdx) {
        this.adFileIdx = adFileIdx;
    }

    public void setAppFolderRootPath(String appFolderRootPath) {
        this.appFolderRootPath = appFolderRootPath;
    }

    public void setCapturedBitmapPath(String capturedBitmapPath) {
        this.capturedBitmapPath = capturedBitmapPath;
    }

    public void setCurrentZoom(float currentZoom) {
        this.currentZoom = currentZoom;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFirstLoadItem(boolean firstLoadItem) {
        isFirstLoadItem = firstLoadItem;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageFileIdx(String imageFileIdx) {
        this.imageFileIdx = imageFileIdx;
    }

    public void setImgMatrix(Matrix imgMatrix) {

        // A null matrix is ignored, and the stored matrix and derived values stay unchanged.
        if(imgMatrix == null) {
            return;
        }

        // Reuses one owned Matrix and copies the caller's values into it, so later changes to the
        // caller's matrix do not reach this item.
        if(this.imgMatrix == null) {
            this.imgMatrix = new Matrix();
        }

        this.imgMatrix.set(imgMatrix);
        // Extraction runs on the copy just set, so the three floats always describe the current
        // imgMatrix.
        float[] floats = extractMatrixValues(this.imgMatrix);
        this.imgMatrixScale = floats[0];
        this.imgMatrixOffsetX = floats[1];
        this.imgMatrixOffsetY = floats[2];
    }

    public void setInitialZoom(float initialZoom) {
        this.initialZoom = initialZoom;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setMediaFileIdx(String mediaFileIdx) {
        this.mediaFileIdx = mediaFileIdx;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setRectF(RectF rectF) {

        // Null is ignored. Otherwise the values are copied into an owned RectF created on first
        // use, and the caller keeps its own rectangle.
        if(rectF == null) {
            return;
        }

        if(this.rectF == null) {
            this.rectF = new RectF();
        }

        this.rectF.set(rectF);
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getAdFileIdx() {
        return adFileIdx;
    }

    public String getAppFolderRootPath() {
        return appFolderRootPath;
    }

    public String getCapturedBitmapPath() {
        return capturedBitmapPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public String getDomain() {
        return domain;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getImageFileIdx() {
        return imageFileIdx;
    }

    public float getInitialZoom() {
        return initialZoom;
    }

    public JSONObject toJson() throws JSONException {

        // Also writes imgMatrix and rectF, which fromJson does not read back. A null matrix or
        // rectangle leaves its key out, since putting null removes the mapping. Float fields are
        // widened to double, and a NaN or infinite zoom or matrix value makes put throw
        // JSONException.
        JSONObject json = new JSONObject();

        json.put("domain", domain);
        json.put("thumbnail", thumbnail);
        json.put("uniqueId", uniqueId);
        json.put("origin", origin);
        json.put("imageHeight", imageHeight);
        json.put("imageWidth", imageWidth);

        json.put("type", type);
        json.put("media", media);
        json.put("adFileIdx", adFileIdx);
        json.put("imageFileIdx", imageFileIdx);
        json.put("mediaFileIdx", mediaFileIdx);

        json.put("currentZoom", currentZoom);
        json.put("initialZoom", initialZoom);

        json.put("imgMatrix", imgMatrix);
        json.put("imgMatrixScale", imgMatrixScale);
        json.put("imgMatrixOffsetX", imgMatrixOffsetX);
        json.put("imgMatrixOffsetY", imgMatrixOffsetY);

        json.put("rectF", rectF);

        json.put("isFirstLoadItem", isFirstLoadItem);
        json.put("capturedBitmapPath", capturedBitmapPath);
        json.put("appFolderRootPath", appFolderRootPath);

        return json;
    }

    public String getMedia() {
        return media;
    }

    public String getMediaFileIdx() {
        return mediaFileIdx;
    }

    public String getOrigin() {
        return origin;
    }

    public RectF getRectF() {
        return rectF;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // The field order here defines the Parcel layout that the Parcel constructor reads, so the
        // two must change together.
        parcel.writeString(domain);
        parcel.writeString(thumbnail);
        parcel.writeString(uniqueId);
        parcel.writeString(origin);

        parcel.writeInt(imageHeight);
        parcel.writeInt(imageWidth);

        parcel.writeString(type);
        parcel.writeString(media);

        parcel.writeString(adFileIdx);
        parcel.writeString(imageFileIdx);
        parcel.writeString(mediaFileIdx);

        parcel.writeFloat(currentZoom);
        parcel.writeFloat(initialZoom);

        parcel.writeFloat(imgMatrixScale);
        parcel.writeFloat(imgMatrixOffsetX);
        parcel.writeFloat(imgMatrixOffsetY);

        // rectF is written only on API 23 and later, matching the check in the Parcel constructor.
        // writeTypedObject writes a marker, so a null rectF is read back as null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parcel.writeTypedObject(rectF, 0);
        }

        parcel.writeByte((byte) (isFirstLoadItem ? 1 : 0));

        parcel.writeString(capturedBitmapPath);
        parcel.writeString(appFolderRootPath);
    }

    /**
     * These fields live only in memory. Neither writeToParcel nor toJson writes them, so they are
     * lost after a Parcel or JSON round trip, and they stay null or 0 until set.
     */
    private String pathPrefix;
    private String baseUrl;
    private String fileName;
    private int idx;
    private String date;
    private String imageUrl;
    private String imageName;
    private int imageIdx;
    private String regDate;
    private String mediaId;

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageIdx(int imageIdx) {
        this.imageIdx = imageIdx;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getMediaId() {
        return mediaId;
    }
}
