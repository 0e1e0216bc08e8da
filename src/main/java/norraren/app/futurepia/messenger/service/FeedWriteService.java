/*
 * Drains pending drafts from the local database one at a time on a background thread, uploads each
 * draft's attached files, then submits the draft to the feed-write API. run() fetches the newest
 * draft with getLatestEmoticonInfo, passes it to processDraft, sleeps 500 ms and fetches again
 * until none is returned or the thread is interrupted, then stops the service. processDraft copies
 * draft columns into a ChatRoomDetailList, uploads every item that isValidMedia does not already
 * accept, saves progress through saveFeedDraft after each upload, and calls writeFeed only if no
 * upload failed. Outcomes go out as broadcasts; a draft is deleted with deleteEmoticon only after
 * a successful write.
 */
package norraren.app.futurepia.messenger.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.model2.ImageItem;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.network.ApiInfo;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdRequest;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed.api.FeedApi;
import norraren.app.futurepia.messenger.feed.info.ChatRoomDetailList;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class FeedWriteService extends Service implements Runnable{
    /**
     * Worker thread running this service's run(); created in onStartCommand and interrupted in
     * onDestroy.
     */
    private Thread th;
    /**
     * Guard flag shared by the lifecycle methods and the worker: true while a worker is running,
     * cleared when the loop ends or the service is destroyed.
     */
    private Boolean isRun = false;

    /**
     * Collects paths of thumbnail JPEGs that uploadFeedFile creates for non-image items; a new
     * list is made at the start of each run().
     */
    private List<String> mDeleteFileList;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Interrupting makes a pending Thread.sleep throw, or the loop's Thread.interrupted()
        // check return true, so the worker leaves its loop.
        if(th!=null && th.isAlive()) {
            th.interrupt();
        }

        th = null;
        isRun = false;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isRun becomes true here before the thread starts, so while a worker is running, later
        // start commands start no new thread.
        if(!this.isRun) {
            this.isRun = true;
            th = new Thread(this);
            th.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {

        // A fresh list per run, so uploadFeedFile's null check passes from here on.
        mDeleteFileList = new ArrayList<>();

        DatabaseService dbService = DatabaseService.getInstance(this);
        ChatDetail data = dbService.getLatestEmoticonInfo();

        LogUtils.logDebug("TraceLog", "data : " + (data == null));

        isRun = true;
        try {
            // Loop ends when the database has no draft left or the interrupt flag is set;
            // Thread.interrupted() also clears that flag.
            while (data != null && !Thread.interrupted()) {
                data.getPhone();
                processDraft(data);

                // An interrupt during this pause jumps straight to the catch below, skipping the
                // next fetch.
                Thread.sleep(500);

                data = dbService.getLatestEmoticonInfo();

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Clearing the flag lets a later onStartCommand start a new worker after this one stops.
        isRun = false;
        stopSelf();
    }

    /**
     * Serializes each member item with toJson (after an upload this includes the server ids
     * written into the item) and stores a ChatDetail built from draft and param fields through
     * updateEmoticon.
     */
    private void saveFeedDraft(ChatRoomDetailList param, ChatDetail draft) {

        List<ImageItem> members = param.getMembers();

        JSONArray addressArray = new JSONArray();
        try {
            // A null member list is stored as an empty array "[]".
            if (members != null) {
                for (int addr = 0; addr < members.size(); addr++) {
                    addressArray.put(members.get(addr).toJson());
                }
            }
        }catch (JSONException e) {
            LogUtils.logDebug("TraceLog", e.getMessage());
        }

        ChatDetail chatInfo = new ChatDetail(draft.getChatId(), draft.getName(), param.getSubtitle()
                , param.getId(), addressArray.toString(), draft.getZipCode(), param.getNotice()
                , param.getCreatedAt(), param.getLastMessage(), String.valueOf(param.isPrivate())
                , param.getUserCount(), param.getMaxUsers(), param.getExtra(), param.getTitle()
                , param.getImageUrl(), param.getOwnerImage(), param.getUpdater());

        DatabaseService.getInstance(this).updateEmoticon(chatInfo);
    }

    /**
     * Returns false early when the draft has no member list, without uploading, writing, counting
     * or broadcasting. Otherwise it returns whether every needed upload succeeded; writeFeed's own
     * result is not passed on.
     */
    private boolean processDraft(ChatDetail draft) {

        Boolean isFeedWriteSuccess = true;
        UserManager manager = new UserManager();
        ChatRoomDetailList param = new ChatRoomDetailList();
        param.setKey(manager.getKey(this));
        param.setPassword(manager.getPwCrypto(this));

        param.setId(draft.getEmail());
        param.setMembers(parseMediaList(draft.getAddress()));

        // Each value is read from its own column of the draft (FeedUploadDaoImpl).
        param.setSubtitle(draft.getPhone());
        param.setContent(draft.getPhone());
        param.setUserCount(draft.getAge());

        // Only "true" in any letter case makes the draft private; every other value gives false.
        param.setPrivate(draft.getWebsite().equalsIgnoreCase("true") ? true : false);

        param.setNotice(draft.getCompany());
        param.setCreatedAt(draft.getDepartment());
        param.setHashtag(draft.getZipCode());

        param.setLastMessage(draft.getJob());  // Address

        // The place fields are copied only for private drafts, matching writeFeed, which reads
        // them only in its isPrivate branch.
        if(param.isPrivate()) {
            param.setMaxUsers(draft.getGender());
            param.setPlaceName(draft.getMemo());
            param.setTitle(draft.getNickname());
            param.setImageUrl(draft.getBirthday());  // endTime
            param.setOwnerImage(draft.getAvatarUrl());  // Place Phone
            param.setUpdater(draft.getSignature());
        }

        List<ImageItem> files = param.getMembers();
        if (files == null)
            return false;

        if(files.size() > 0) {
            // Extra is taken from the first item's app folder root path only.
            param.setExtra(files.get(0).getAppFolderRootPath());
        }

        // Items are handled in list order; the first failed upload stops the loop, so later items
        // are not tried, while earlier successes are already saved.
        for (ImageItem item : files) {
            if (isValidMedia(item)) {
                // already uploaded, nothing to do for this file.
                continue;
            }

            // An item with an empty origin is skipped without upload, so a draft whose items all
            // have empty origins is still written as text only.
            if (item.getOrigin().isEmpty()) {
                // if all files are empty then write only text feed.
                continue;
            }

            if (uploadFeedFile(manager, item)) {
                // Saving after each success persists the server ids as they arrive rather than
                // once at the end.
                saveFeedDraft(param, draft);
                continue;
            }

            isFeedWriteSuccess = false;

            break;
        }
        if (isFeedWriteSuccess) {
            writeFeed(param, draft);
        } else {
            // On failure the draft stays in the database; countReads is called with its id and a
            // write-fail broadcast is sent.
            DatabaseService.getInstance(this).countReads(draft.getChatId());

            sendWriteFailBroadcast(param.getId(), draft.getChatId(), draft.getName());
        }

        return isFeedWriteSuccess;
    }

    /**
     * Builds the write request from param, sends it and, on an accepted response, records the feed
     * number and link, deletes the draft, broadcasts the result and removes the app folder. A
     * null, empty or unparsable response or a rejection takes the failure path at the end, and the
     * method returns false.
     */
    private boolean writeFeed(ChatRoomDetailList param, ChatDetail draft) {
        List<ImageItem> files = param.getMembers();

        // files is non-null here because processDraft returns before calling this when the member
        // list is null.
        if(files.size() > 0) {
            List<String> uniqueIdList = new ArrayList<>();
            List<String> mediaIdxList = new ArrayList<>();

            for (ImageItem item : files) {
                String uniqueId = item.getUniqueId();
                uniqueIdList.add(uniqueId);

                String type = item.getType();
                // Only "ad" items add a media index, and the type may have been replaced by the
                // server's value during upload. Example: items image "u1" and ad "u2" with index
                // "7" give unique ids ["u1","u2"] and ad indexes ["7"].
                if(type != null && type.equals("ad")) {
                    mediaIdxList.add(item.getMediaFileIdx());
                }
            }

            JSONArray uniqueIdArray = new JSONArray(uniqueIdList);
            param.setUniqueIds(uniqueIdArray.toString());

            JSONArray uploadFileIndexList = new JSONArray(mediaIdxList);
            param.setAdFileIdxs(uploadFileIndexList.toString());

            LogUtils.logDebug("TraceLog", "uploadFileIndexList = " + uploadFileIndexList.toString());
        }else {
            param.setUniqueIds("[]");
            param.setAdFileIdxs("[]");
        }

        // The subtitle must be copied into content before the next statement overwrites it with
        // the join condition.
        String content = param.getSubtitle();
        if(content != null) {
            param.setContent(content);
        }

        param.setSubtitle(param.getJoinCondition());

        ApiInfo api = new ApiInfo(ApiInfo.ApiType.FEED_API);
        api.setFeedApi(FeedApi.API_FEED_WRITE_FEED);

        CmdParam cmdParam = new CmdParam(api);
        // Each request key takes the getter shown. "content" is the draft's content copied just
        // above, not the subtitle that now holds the join condition.
        cmdParam.addParam("key", param.getOwnerName());
        cmdParam.addParam("content", param.getContent());
        cmdParam.addParam("unique_id", param.getUpdatedAt());

        cmdParam.addParam("chat_room_idx", param.getId());
        cmdParam.addParam("password", param.getFeedId());
        cmdParam.addParam("media_file_idx", param.getThumbnail());
        cmdParam.addParam("hashtag", param.getJoinCondition());

        // open_degree is sent as an int taken from the user count, which processDraft set from the
        // draft's age column.
        cmdParam.addIntParam("open_degree", param.getUserCount());

        String lat = param.getNotice();
        String lng = param.getCreatedAt();
        // Address, lat and lng are sent together or not at all: lat "37.5" with an empty lng sends
        // none of the three keys.
        if(lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
            cmdParam.addParam("address", param.getLastMessage());
            cmdParam.addParam("lat", lat);
            cmdParam.addParam("lng", lng);
        }

        boolean isMyPlace = param.isPrivate();
        if(isMyPlace) {
            cmdParam.addParam("is_mine", "Y");
            cmdParam.addIntParam("mine_category_idx", param.getMaxUsers());
            String place = param.getExtra();
            if(place != null && !place.isEmpty()) {
                cmdParam.addParam("place", param.getExtra());
            }

            String start = param.getTitle();
            String end = param.getImageUrl();
            // Sales start and end are likewise sent only as a pair.
            if(start != null && !start.isEmpty() && end != null && !end.isEmpty()) {
                cmdParam.addParam("place_sales_start", start);
                cmdParam.addParam("place_sales_end", end);
            }

            String placePhone = param.getOwnerImage();
            if(placePhone != null && !placePhone.isEmpty()) {
                cmdParam.addParam("place_tel", placePhone);
            }

            String etc = param.getUpdater();
            if(etc != null && !etc.isEmpty()) {
                cmdParam.addParam("place_etc", etc);
            }
        }else {
            cmdParam.addParam("is_mine", "N");
        }

        LogUtils.logDebug("TraceLog", "content = " + param.getSubtitle() + " , unique_id = " + param.getUpdatedAt() + ", media_file_idx = " + param.getThumbnail() + ", chat idx = " + param.getId());
        LogUtils.logDebug("TraceLog", "hash_tag = " + param.getJoinCondition());
        LogUtils.logDebug("TraceLog", "isMine = " + param.isPrivate() + ", address = " + param.getLastMessage() + ", lat = " + param.getNotice() + " , lng = " + param.getCreatedAt());
        LogUtils.logDebug("TraceLog", "start = " + param.getTitle() + ", end = " + param.getImageUrl() + ", placePhone = " + param.getOwnerImage() + ", etc = " + param.getUpdater());


        CmdRequest request = new CmdRequest();
        String result = request.toRequestString(cmdParam);
        if(result != null && !result.isEmpty()) {
            try {
                JSONObject o = new JSONObject(result);
                // handleBackgroundResponse decides whether the server accepted the write; only
                // then is the result map read.
                if (cmdParam.handleBackgroundResponse(this, o, CmdParam.ResultTiming.WHEN_SUCESS)) {
                    ParamMap resultMap = cmdParam.getResult();
                    // feed_idx is later parsed with Integer.valueOf in both broadcasts, so a null
                    // or non-numeric value throws there.
                    String feedNumber = (String) resultMap.get("feed_idx");
                    String feedLink = (String) resultMap.get("feed_link");

                    String roomIdx = param.getId();

                    boolean isMiningFeed = param.isPrivate();

                    DatabaseService db = DatabaseService.getInstance(this);
                    // The feed number and link are recorded before the draft row is deleted, and
                    // the deletion keeps run() from fetching the same draft again.
                    db.updateRead(String.valueOf(draft.getChatId()), feedNumber, feedLink);

                    db.deleteEmoticon(draft.getChatId());

                    sendWriteEndBroadcast(feedNumber, roomIdx, isMiningFeed, draft.getName());
                    sendFeedNotification(feedNumber, roomIdx);

                    // The folder path comes from the hashtag field, which processDraft filled from
                    // the draft's zip-code column; it is deleted recursively only after a
                    // successful write.
                    String appFolderPath = param.getHashtag();
                    LogUtils.logDebug("TraceLog", "[Dana] appFolderPath = " + appFolderPath);
                    if(appFolderPath != null) {
                        AppUtils.deleteFolderRecursive(appFolderPath);
                    }

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        DatabaseService.getInstance(this).countReads(draft.getChatId());

        sendWriteFailBroadcast(param.getId(), draft.getChatId(), draft.getName());


        return false;
    } // writeFeed

    /**
     * Uploads one item. An image uses its captured bitmap path if set, else its origin. Any other
     * type gets a thumbnail JPEG rendered from the origin, and the origin is also attached as an
     * .mp4. On an accepted response the server's type, file index, unique id and media index are
     * written into the item itself. Returns false if rotation yields an empty path, the response
     * is empty or unparsable, or the server rejects it.
     */
    private boolean uploadFeedFile(UserManager manager, ImageItem item) {

        String type = item.getType();
        // file upload
        String sourceFile = null;
        String fileUploadPath = item.getCapturedBitmapPath();
        String origin = item.getOrigin();

        if(type.equals("image")) {
            if(fileUploadPath != null && !fileUploadPath.isEmpty()) {
                sourceFile = fileUploadPath;
            }else {
                sourceFile = origin;
            }
        }else {
            // The thumbnail name is the root path plus the current milliseconds, e.g. root
            // "/x/app/" at 123456 gives "/x/app/123456.jpg".
            fileUploadPath = item.getAppFolderRootPath() + System.currentTimeMillis() + ".jpg";
            if(mDeleteFileList != null)
                mDeleteFileList.add(fileUploadPath);

            Bitmap bitmap = AppUtils.createVideoThumbnail(origin);
            boolean isSaved = AppUtils.saveBitmap(bitmap, fileUploadPath);

            if(isSaved) {
                sourceFile = fileUploadPath;
            }else {
                sourceFile = "";
            }
        }

        String uploadPath = AppUtils.rotateImage(this, sourceFile);
        // An empty path from rotateImage ends the upload before any request is sent.
        if (uploadPath.isEmpty()) {
            return false;
        }

        ApiInfo uploadApi = new ApiInfo(ApiInfo.ApiType.FEED_API);
        uploadApi.setFeedApi(FeedApi.API_FEED_FILE_UPLOAD);
        CmdParam uploadParam = new CmdParam(uploadApi);

        // Text after the last dot, e.g. "/a/b/photo.png" gives "png"; with no dot, lastIndexOf
        // returns -1 and the whole path is used.
        String extension = sourceFile.substring(sourceFile.lastIndexOf(".")+1);

        uploadParam.addParam("key", manager.getKey(this));
        uploadParam.addFileParam("feed_upload_file", System.currentTimeMillis() + "." + extension, uploadPath);

        uploadParam.addParam("type", item.getType());

        // Non-image items also send the original file, always named with an .mp4 extension.
        if(!type.equals("image")) {
            uploadParam.addFileParam("feed_media_file", System.currentTimeMillis() + ".mp4", origin);
        }

        CmdRequest request = new CmdRequest();
        String uploadResult = request.toRequestString(uploadParam);
        // As in writeFeed, a null or empty upload result takes the failure path.
        if(uploadResult != null && !uploadResult.isEmpty()) {
            try {
                JSONObject uploadResponse = new JSONObject(uploadResult);
                if (uploadParam.handleBackgroundResponse(this, uploadResponse, CmdParam.ResultTiming.WHEN_SUCESS)) {
                    ParamMap uploadResultMap = uploadParam.getResult();

                    item.setType((String) uploadResultMap.get("type"));

                    String tempFileIdx = (String)uploadResultMap.get("file_idx");
                    String tempFileUniqueId = (String)uploadResultMap.get("unique_id");

                    item.setImageFileIdx(tempFileIdx);
                    item.setUniqueId(tempFileUniqueId);

                    // This uses the local type captured before setType above, so the branch
                    // follows the item's type before upload, not the type the server returned.
                    if(type.equals("media") || type.equals("ad")) {
                        String tempMediaFileIdx = (String)uploadResultMap.get("media_file_idx");
                        item.setMediaFileIdx(tempMediaFileIdx);

                        LogUtils.logDebug("TraceLog", "mediaFile upload " + " type : " + type + ", uniqueId : " + tempFileUniqueId + ", media_file_idx = " + tempMediaFileIdx);
                    }else {
                        // Images get an empty media index, matching isValidMedia, which checks
                        // only the image index for images.
                        item.setMediaFileIdx("");
                        LogUtils.logDebug("TraceLog", "file upload " + " type : " + type + ", uniqueId : " + tempFileUniqueId);
                    }
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * An image counts as uploaded when it has a non-empty image file index; every other type needs
     * both the image and media indexes. A video with file index "5" but media index "" returns
     * false and is uploaded again.
     */
    private boolean isValidMedia(ImageItem item) {

        String type = item.getType();
        String imgFileIdx = item.getImageFileIdx();
        String mediaFileIdx = item.getMediaFileIdx();

        if (type.equals("image")) {
            if (imgFileIdx == null || imgFileIdx.isEmpty())
                return false;
            else
                return true;
        }

        if (imgFileIdx == null || imgFileIdx.isEmpty() || mediaFileIdx == null || mediaFileIdx.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null for a null or empty string; malformed JSON yields the items parsed before the
     * error, possibly an empty list.
     */
    private List<ImageItem> parseMediaList(String json) {

        if (json == null || json.isEmpty())
            return null;

        List<ImageItem> ret = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0; i<jsonArray.length(); i++) {
                ImageItem item = ImageItem.fromJson(jsonArray.getJSONObject(i));
                ret.add(item);
            }
        } catch (JSONException e) {
            LogUtils.logDebug("TraceLog", e.getMessage());
        }
        return ret;
    }

    private void sendWriteFailBroadcast(String chatIdx, int emoticonIdx, String time) {
        String action = "norraren.app.futurepia.feed.write.fail";
        Intent intent = new Intent(action);
        // Integer.valueOf throws NumberFormatException if the room id is null or not numeric; the
        // timestamp extra carries the draft's name field.
        intent.putExtra("chat_room_idx", Integer.valueOf(chatIdx));
        intent.putExtra("idx", emoticonIdx);
        intent.putExtra("feed_reg_timestamp", time);
        this.sendBroadcast(intent);
    }

    private void sendFeedNotification(String idx, String chatRoomIdx) {
        String action = "norraren.app.futurepia.messenger.activity.mainactivity.sendFeedNotification";
        Intent intent = new Intent(action);
        // Both indexes are parsed as ints, with the same exception on a non-numeric value.
        intent.putExtra("FEED_IDX", Integer.valueOf(idx));
        intent.putExtra("chat_room_idx", Integer.valueOf(chatRoomIdx));
        this.sendBroadcast(intent);
    }

    private void sendWriteEndBroadcast(String idx, String chatRoomIdx, boolean isMiningFeed, String timestamp) {
        String action = "norraren.app.futurepia.feed.write.end";
        Intent intent = new Intent(action);
        intent.putExtra("FEED_IDX", Integer.valueOf(idx));
        intent.putExtra("chat_room_idx", Integer.valueOf(chatRoomIdx));
        intent.putExtra("is_mining_feed", isMiningFeed);
        intent.putExtra("feed_reg_timestamp", timestamp);
        this.sendBroadcast(intent);
    }
}
