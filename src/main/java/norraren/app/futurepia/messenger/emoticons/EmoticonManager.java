/*
 * Keeps a fixed table of emoticon groups in memory, mirrors it into the database, and serves the
 * loaded sets back to the chat UI. checkEmoticonDb rebuilds the stored sets from the table
 * whenever the stored total differs from the group count plus one default set. loadEmoticonSets
 * then reads those rows back into emoticonSets, which findEmoticon searches and clearEmoticonSets
 * discards. addStickerHistory separately records a sent sticker as a timestamped history row. The
 * selected emoticon is only held in a field for callers.
 */
package norraren.app.futurepia.messenger.emoticons;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.util.LogUtils;

public class EmoticonManager {

    /**
     * Each array is one group: element 0 is the group's title image name and elements 1 onward are
     * its emoticon image names. Filled once by initRawData and kept for the life of the manager.
     */
    private ArrayList<String[]> rawEmoticonData = null;

    /**
     * Set by initRawData to the number of groups in rawEmoticonData. It stays 0 until initRawData
     * has run, so getGroupCount is only meaningful after that.
     */
    private int emoticonGroupCount = 0;

    /**
     * Null until loadEmoticonSets runs and again after clearEmoticonSets; findEmoticon returns
     * null while it is null.
     */
    private List<Conversation> emoticonSets = null; //current Sets

    //selected emoticon
    private Message2 selectedEmoticon = null;

    /**
     * Reads the set headers from the database and attaches each one's emoticon list. The header at
     * list position 0 is treated as the default set and loaded by index 0, whatever its unread
     * value. Every later header is loaded by its unread value, which buildEmoticonSets stored as
     * the group number (1 for the first table group). The assembled list replaces emoticonSets
     * only after all sets are filled.
     */
    public void loadEmoticonSets(Context c) {
        List<Conversation> emoticonInfos = (DatabaseService.getInstance(c).getEmoticonInfos());
        for(int i=0;i<emoticonInfos.size();i++){
            Conversation conversation = emoticonInfos.get(i);
            if(i == 0){
                List<Message2> emoticonSets = DatabaseService.getInstance(c).getEmoticonSetsByIdx(0);
                conversation.setMessages(emoticonSets);
            }else{
                List<Message2> emoticonSets = DatabaseService.getInstance(c).getEmoticonSets(conversation.getUnread());
                conversation.setMessages(emoticonSets);
            }
        }
        emoticonSets = emoticonInfos;
    }

    /**
     * Only refreshes the default set (unread 0): its rows are reread by index 0 and replace the
     * conversation's messages. A null or empty result leaves the old messages in place, and any
     * other id is only logged.
     */
    public void loadEmoticonSetFromDb(Context c,Conversation applyEmoticon) {
        if(applyEmoticon == null){
            LogUtils.logInfo("EmoticonManager", "## loadEmoticonSetFromDB emoticonInfo null");
            return;
        }

        int id = applyEmoticon.getUnread();
        if(id == 0){
            List<Message2> emoticonSets = DatabaseService.getInstance(c).getEmoticonSetsByIdx(id);
            if(emoticonSets == null || emoticonSets.isEmpty()){
                LogUtils.logInfo("EmoticonManager", "## updateEmoticonSetHistoryFromDB emotionSetList null");
            }else{
                LogUtils.logInfo("EmoticonManager", "## updateEmoticonSetHistoryFromDB emoticonSetList size : "+emoticonSets.size());
                List<Message2> list = applyEmoticon.getMessages();
                if (list != null) {
                    // The old list is emptied before being replaced, so anyone still holding that
                    // list reference sees it empty rather than stale.
                    list.clear();
                }
                applyEmoticon.setMessages(emoticonSets);
            }

        }else{
            LogUtils.logInfo("EmoticonManager", "## loadEmoticonSetFromDB id not 0");
        }
    }


    /**
     * Verifies that the stored sets match the built-in table and rebuilds them if not. With the
     * eleven groups in initRawData, rC is 12 (the extra one is the default set). If the database
     * reports any other total, every emoticon row is deleted and the sets are written again.
     */
    public void checkEmoticonDb(final Context c) {
        // Must run first so getGroupCount returns the table size instead of 0.
        initRawData();
        int rC = getGroupCount() + 1;
        int rCIDb = DatabaseService.getInstance(c).getTotalEmoticonCount();

        LogUtils.logInfo("EmoticonManager", "## checkEmoticonDB rC : "+rC+", rCIDB : "+rCIDb);

        if( rC != rCIDb){
            LogUtils.logInfo("EmoticonManager", "## checkEmoticonDB recreate emoticon");
            DatabaseService.getInstance(c).deleteAllEmoticons();

            ArrayList<Conversation> list =  new ArrayList<>();
            buildEmoticonSets(list);
            saveEmoticonSetsToDb(c, list);
            // The list only carries the sets to the save and is not kept in emoticonSets, so
            // loadEmoticonSets must still be called to read the sets back.
            list.clear();
        }
    }

    /**
     * Converts the raw table into conversations: first a default set (unread 0, title only, no
     * emoticon list), then one per group. For table index 2 (the kunman group) this gives unread
     * 3, title "ico_chat_kunman", and ten emoticons with text "3-1" to "3-10", status 1 to 10,
     * type 3, and sender set to each image name.
     */
    private void buildEmoticonSets(List<Conversation> emoticonSets) {

        if (emoticonSets == null) {
            emoticonSets = new ArrayList<>();
        }

        Conversation defaultEmoticon = new Conversation();
        defaultEmoticon.setUnread(0);
        defaultEmoticon.setPosition(1);
        defaultEmoticon.setTitle("ico_keyboard_defalte");
        emoticonSets.add(defaultEmoticon);

        initRawData();
        Conversation emoticon;
        for (int i = 0; i < getGroupCount(); i++) {
            emoticon = new Conversation();
            emoticon.setUnread(i + 1);
            emoticon.setPosition(1);
            String[] emoticonSet = getRawGroup(i);
            List<Message2> imageList = new ArrayList<>();

            for (int j = 0; j < emoticonSet.length; j++) {
                String image = emoticonSet[j];
                // Element 0 names the group's title image rather than an emoticon, so emoticon
                // numbering starts at 1 and matches j.
                if (j == 0) {
                    emoticon.setTitle(image);
                } else {
                    final Message2 imageRecord = new Message2();
                    imageRecord.setType(emoticon.getUnread());
                    imageRecord.setStatus(j);
                    // The "group-index" text, e.g. "1-3" for the third entry of the first group,
                    // is the key findEmoticon matches against.
                    imageRecord.setText((i + 1) + "-" + j);
                    imageRecord.setSender(image);
                    imageList.add(imageRecord);
                }
            }
            emoticon.setMessages(imageList);
            emoticonSets.add(emoticon);
        }
    }


    /**
     * Headers are inserted first, and the emoticon lists are written only if that insert returns
     * non-null. The lists are then written with one call per set, in list order.
     */
    private void saveEmoticonSetsToDb(Context c, List<Conversation> emoticonSets) {
        if(DatabaseService.getInstance(c).insertEmoticonInfos(emoticonSets) == null){
            LogUtils.logInfo("EmoticonManager", "## createEmoticonDB result null");
        }else{

            for(int i=0; i<emoticonSets.size(); i++){
                List<Message2> messages = emoticonSets.get(i).getMessages();
                DatabaseService.getInstance(c).insertEmoticonSetList(messages);
            }
        }
    }

    private int getGroupCount(){
        return emoticonGroupCount;
    }

    /**
     * Zero-based index into the table; position 0 is the first group, which buildEmoticonSets
     * numbers 1.
     */
    private String[] getRawGroup(int position) {
        return rawEmoticonData.get(position);
    }

    /**
     * The arrays are rebuilt on every call, but only the first call stores them. Repeated calls
     * keep the same table and only reset the count.
     */
    private void initRawData() {

        String[] ico = new String[]{
                "ico_keyboard_emoji_coin_1",
                "keyboard_coin_01_yay",
                "keyboard_coin_02_what",
                "keyboard_coin_03_notice",
                "keyboard_coin_04_search",
                "keyboard_coin_05_dance",
                "keyboard_coin_06_sorry",
                "keyboard_coin_07_ninja",
                "keyboard_coin_08_embarrassed",
                "keyboard_coin_09_confident",
                "keyboard_coin_10_nooo"
        };

        String[] ico2 = new String[]{
                "ico_keyboard_emoji_thirdparty_2",
                "keyboard_thirdparty_01_rich",
                "keyboard_thirdparty_02_cool",
                "keyboard_thirdparty_03_happy",
                "keyboard_thirdparty_04_cheers",
                "keyboard_thirdparty_05_sleepy",
                "keyboard_thirdparty_06_watching",
                "keyboard_thirdparty_07_shock",
                "keyboard_thirdparty_08_interesting",
                "keyboard_thirdparty_09_leavemealone"
        };

        String[] kunman = new String[] {
                "ico_chat_kunman",
                "keyboard_kunman_01_hello",
                "keyboard_kunman_02_heart",
                "keyboard_kunman_03_laugh",
                "keyboard_kunman_04_angry",
                "keyboard_kunman_05_sad",
                "keyboard_kunman_06_great",
                "keyboard_kunman_07_fry",
                "keyboard_kunman_08_smile",
                "keyboard_kunman_09_hero",
                "keyboard_kunman_10_alone",
        };

        String[] hotan = new String[] {
                "ico_chat_hotan",
                "keyboard_hotan_01_shame",
                "keyboard_hotan_02_like",
                "keyboard_hotan_03_hey",
                "keyboard_hotan_04_curiosity",
                "keyboard_hotan_05_goodnight",
                "keyboard_hotan_06_monster",
                "keyboard_hotan_07_sorry",
                "keyboard_hotan_08_dontouch",
                "keyboard_hotan_09_angry",
                "keyboard_hotan_10_hate",
                "keyboard_hotan_11_hungry",
                "keyboard_hotan_12_excited",
        };

        String[] smuk = new String[] {
                "ico_chat_smuk",
                "keyboard_smuk_01_a_basics",
                "keyboard_smuk_02_b_basics",
                "keyboard_smuk_03_a_throw",
                "keyboard_smuk_04_a_throw",
                "keyboard_smuk_05_b_throw",
                "keyboard_smuk_06_b_curiosity",
                "keyboard_smuk_07_b_idea",
                "keyboard_smuk_08_b_notfound",
                "keyboard_smuk_09_b_yay",
                "keyboard_smuk_10_b_eatseat",
                "keyboard_smuk_11_b_eatseat",
                "keyboard_smuk_12_b_eat",
                "keyboard_smuk_13_b_eat",
                "keyboard_smuk_14_b_pancil",
                "keyboard_smuk_15_b_sad",
                "keyboard_smuk_16_b_happy",
                "keyboard_smuk_17_b_aquagmire",
                "keyboard_smuk_18_b_cellphone",
                "keyboard_smuk_19_b_dontknow",
                "keyboard_smuk_20_a_cheerup",
                "keyboard_smuk_21_a_cook",
                "keyboard_smuk_22_a_yessir",
                "keyboard_smuk_23_b_notice",
                "keyboard_smuk_24_b_notice",
        };


        String[] dara = new String[] {
                "ico_chat_dara",
                "keyboard_dara_01_wakeup",
                "keyboard_dara_02_attendance",
                "keyboard_dara_03_run",
                "keyboard_dara_04_tired",
                "keyboard_dara_05_scolded",
                "keyboard_dara_06_enjoy",
                "keyboard_dara_07_dream",
                "keyboard_dara_08_doze",
                "keyboard_dara_09_song",
                "keyboard_dara_10_depressed",
        };

        String[] pb = new String[] {
                "ico_chat_re_pb_05_chicken",
                "keyboard_pb_01_love",
                "keyboard_pb_02_chu",
                "keyboard_pb_03_cheerup",
                "keyboard_pb_04_fire",
                "keyboard_pb_05_chicken",
                "keyboard_pb_06_night",
                "keyboard_pb_07_teleport",
                "keyboard_pb_08_blame",
                "keyboard_pb_09_overwork",
                "keyboard_pb_10_sunset",
        };

        String[] ico08 = new String[] {
                "ico_08",
                "keyboard_8_1",
                "keyboard_8_2",
        };

        String[] ico_romi = new String[] {
                "romi_ico",
                "romi_01_shay_630",
                "romi_02_wind_630",
                "romi_03_hello_630",
                "romi_04_angry_630",
                "romi_05_shop_630",
                "romi_06_mountainbook_630",
                "romi_07_sleep_630",
                "romi_08_luxury_630",
                "romi_09_sad_630",
                "romi_10_drink_630",
        };

        String[] ico_tady = new String[] {
                "tady_ico_2",
                "tady_01_runaway_630",
                "tady_02_towait_630",
                "tady_03_amazing_630",
                "tady_04_sad_630",
                "tady_05_uppity_630",
                "tady_06_louder_630",
                "tady_07_sleepy_630",
                "tady_08_heart_630",
                "tady_09_crawl_630",
                "tady_10_v_630",
        };

        String[] ico_romi2 = new String[] {
                "romi_0_list_66",
                "romi_01_promise_1_630",
                "romi_02_wind_1_630",
                "romi_03_to_think_1_630",
                "romi_04_angry_1_630",
                "romi_05_panic_1_630",
                "romi_06_mountainbook_1_630",
                "romi_07_sleep_1_630",
                "romi_08_luxury_1_630",
                "romi_09_sad_1_630",
                "romi_10_drink_1_630",
        };

        if (rawEmoticonData == null) {
            rawEmoticonData = new ArrayList<>();
            rawEmoticonData.add(ico);
            rawEmoticonData.add(ico2);
            rawEmoticonData.add(kunman);
            rawEmoticonData.add(hotan);
            rawEmoticonData.add(smuk);
            rawEmoticonData.add(dara);
            rawEmoticonData.add(pb);
            rawEmoticonData.add(ico08);
            rawEmoticonData.add(ico_romi);
            rawEmoticonData.add(ico_tady);
            rawEmoticonData.add(ico_romi2);
        }
        // Recomputed on every call; with the eleven arrays above this is 11.
        emoticonGroupCount = rawEmoticonData.size();
    }

    public List<Conversation> getEmoticonSets() {
        return emoticonSets;
    }

    /**
     * Empties the list before dropping the field, so a list handed out earlier by getEmoticonSets
     * also becomes empty.
     */
    public void clearEmoticonSets() {
        if (emoticonSets != null) {
            emoticonSets.clear();
            emoticonSets = null;
        }
    }

    public Message2 getSelectedEmoticon() {
        return selectedEmoticon;
    }


    public void setSelectedEmoticon(Message2 selectedEmoticon) {
        this.selectedEmoticon = selectedEmoticon;
    }


    /**
     * Linear search over every loaded set for the emoticon whose text equals fileName, such as
     * "2-5"; the first match wins. Returns null when the sets are not loaded or fileName is null.
     */
    public Message2 findEmoticon(String fileName) {
        if (emoticonSets == null || fileName == null) {
            return null;
        }
        for (int i = 0; i < emoticonSets.size(); i++) {
            Conversation conv = emoticonSets.get(i);
            List<Message2> emoticons = conv.getMessages();
            if (emoticons == null) {
                return null;
            }

            for (int k = 0; k < emoticons.size(); k++) {
                final Message2 em = emoticons.get(k);
                if (fileName.equals(em.getText())) {
                    return em;
                }
            }
        }
        return null;
    }

    /**
     * Records a sticker sent in a chat room into the emoticon history. Only rooms whose room image
     * is "sticker" qualify. The room's notice string is the lookup key for the emoticon row, and
     * an unknown key does nothing.
     */
    public void addStickerHistory(Context c, ChatRoomSettings roomInfo) {
        if(!"sticker".equals(roomInfo.getRoomImage())){
            return;
        }

        String emotionIdStr = roomInfo.getNotice();
        Message2 emoticon = DatabaseService.getInstance(c).getEmoticonSet(emotionIdStr);
        if(emoticon == null){
            return;
        }

        //timestamp set time
        emoticon.setType(0);
        emoticon.setTimestamp(System.currentTimeMillis());
        DatabaseService.getInstance(c).insertEmoticonSet(emoticon);

        int totalCntEmoticonHistory = DatabaseService.getInstance(c).countEmoticons();
        LogUtils.logInfo("EmoticonManager", "## insertEmoticonSetHistory totalCntEmoticonHistory : "+totalCntEmoticonHistory);
        // keep the sticker history at no more than 20 entries
        if (totalCntEmoticonHistory > 20) {
            // Excess above the limit: 23 stored rows give deleteCount 3, so the loop body runs
            // three times.
            int deleteCount = totalCntEmoticonHistory - 20;
            for (int i = 0; i < deleteCount; i++) {
                DatabaseService.getInstance(c).countEmoticonSets();
            }
        }
    }



}
