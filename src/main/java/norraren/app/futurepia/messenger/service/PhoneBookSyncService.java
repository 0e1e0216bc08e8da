/*
 * Reads device contacts that have phone numbers, sends them to the server in one address-init
 * request and, on success, stores them locally and records completion in the "FP_MESSENGER"
 * preferences. onStartCommand starts a sync only when the static syncing flag is clear, and always
 * re-registers a ContentObserver that sets PHONEBOOK_PART_CHANGED on raw-contact changes;
 * markSyncCompleted clears that flag and stores the sync time. Progress broadcasts go out while
 * contacts are read, and the service stops itself after an empty contact list or after the server
 * responds.
 */
package norraren.app.futurepia.messenger.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.UserAddressInitRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.LogUtils;

public class PhoneBookSyncService extends Service {

    /**
     * Static, so it is shared across service instances; it blocks overlapping syncs and is cleared
     * on the permission-denied, empty-list and response paths.
     */
    private static boolean syncing;

    /**
     * The Handler is created with the service, so onChange runs on the main looper; it only raises
     * the changed flag and does not start a sync.
     */
    private ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            LogUtils.logDebug("TraceLog", "PhoneBook Changed!");
            SharedPreferences sp = getSharedPreferences("FP_MESSENGER", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("PHONEBOOK_PART_CHANGED", true);
            edit.commit();
            super.onChange(selfChange);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with registerContactObserver so the observer does not outlive
        // the service.
        getContentResolver().unregisterContentObserver(contactObserver);
        super.onDestroy();
    }

    @TargetApi(23)
    private boolean hasContactsPermission() {
        final String permissions[] = new String[] { Manifest.permission.READ_CONTACTS };
        int res = checkSelfPermission(permissions[0]);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isPhoneBookChanged() {
        SharedPreferences sp = getSharedPreferences("FP_MESSENGER", 0);

        return sp.getBoolean("PHONEBOOK_PART_CHANGED", false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.logDebug("TraceLog", "SYNC_STARTED : " + syncing + " __phoneBookChanged() : " + isPhoneBookChanged());

        if (!syncing) {
            syncing = true;

            getLastSyncDate();

            startSync();
        }

        // Runs on every start command, even while a sync is already in progress.
        registerContactObserver();

        return super.onStartCommand(intent, flags, startId);
    }

    private void registerContactObserver() {
        ContentResolver resolver = getContentResolver();
        // Unregistering first keeps repeated start commands from registering the same observer
        // twice.
        resolver.unregisterContentObserver(contactObserver);

        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        // false means descendant URIs of the raw-contacts URI are not observed.
        resolver.registerContentObserver(uri, false, contactObserver);
    }

    private void markSyncCompleted() {
        SharedPreferences sp = getSharedPreferences("FP_MESSENGER", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("PHONEBOOK_SYNC_DATE", System.currentTimeMillis());
        edit.putBoolean("PHONEBOOK_PART_CHANGED", false);
        edit.commit();

        LogUtils.logDebug("TraceLog", "__setSyncCompleted");
    }

    private void startSync() {

        boolean isHasPermission = true;
        // The runtime check applies only from Android M; older versions grant the permission at
        // install time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isHasPermission = hasContactsPermission();
            if (!isHasPermission) {
                // Without permission the flag is cleared and the method returns with no broadcast
                // and no stopSelf.
                syncing = false;
                return;
            }
        }

        List<AccountKey> keys = readPhoneContacts();

        // A null or empty contact list counts as a completed sync: the time is stored and the
        // completion broadcast is sent.
        if( keys == null || keys.size() < 1 ) {

            LogUtils.logDebug("TraceLog", "PHONEBOOK PART START");

            markSyncCompleted();

            Intent intent = new Intent("norraren.app.futurepia.messenger.activity.common.syncdata.complete");
            sendBroadcast(intent);

            syncing = false;
            stopSelf();
            return ;
        }


        /**
         * 초기 싱크.
         */
        LogUtils.logDebug("TraceLog", "PHONEBOOK FULL START");
        // The request completes asynchronously, so syncing stays true until its callback runs.
        syncFullPhoneBook(keys);

    }


    private long getLastSyncDate() {
        SharedPreferences sp = getSharedPreferences("FP_MESSENGER", 0);
        long fDate = sp.getLong("PHONEBOOK_SYNC_DATE", 0);
        return fDate;
    }

    /**
     * The callback clears syncing and stops the service whatever the outcome; local storage, the
     * user flags, markSyncCompleted and the completion broadcast happen only when handleResponse
     * accepts the response.
     */
    private void syncFullPhoneBook(List<AccountKey> accountKeys) {

        final UserManager userManager = new UserManager();

        final UserAddressManager addressManager = new UserAddressManager();
        UserAddressInitRequest addrInitRequest = new UserAddressInitRequest();
        addrInitRequest.setKey(userManager.getKey(PhoneBookSyncService.this));
        final List<AccountKey> ary = accountKeys;
        addrInitRequest.setUserAddresses(ary);

        addressManager.userAddressInit(addrInitRequest, new HttpRequest.ResponseListener(){
            @Override
            public void onResponse(JSONObject json) {

                try {
                    if (addressManager.getCurrentRequest().handleResponse(PhoneBookSyncService.this, json,  CmdParam.ResultTiming.WHEN_FAIL, false)) {
                        DatabaseService dbService = DatabaseService.getInstance(PhoneBookSyncService.this);
                        dbService.insertReadInfos(ary);

                        userManager.setSyncContactFirstTime(PhoneBookSyncService.this, true);
                        userManager.setSyncContactNeed(PhoneBookSyncService.this, false);

                        markSyncCompleted();

                        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.common.syncdata.complete");
                        sendBroadcast(intent);

                        LogUtils.logDebug("TraceLog", "PHONEBOOK FULL SUCCESS");
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                syncing = false;
                stopSelf();
            }
        });
    }

    /**
     * Returns null when the resolver or cursor is null, otherwise one entry per contact id in
     * ascending order.
     */
    public ArrayList<AccountKey> readPhoneContacts()  {
        // 주소록을 읽어서 리스트로 만들고 반환한다.

        Uri        contactUri  = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ArrayList<AccountKey> contacts   = new ArrayList<>();

        ContentResolver cr = getContentResolver();
        // Columns read are the contact id, display name and data1, which holds the number for
        // phone rows.
        String[] protection = { "contact_id", "display_name", "data1" };

        if (cr == null) return null;

        if (contactUri == null) return null;

        Cursor cursor = cr.query(contactUri, protection, "has_phone_number=1", null, "contact_id ASC");

        if (cursor == null) return null;

        int total = cursor.getCount();
        int id = -1;
        int cnt = 0;
        int skip = 0;
        while (cursor.moveToNext()) {

            cnt++;
            skip++;
            int cid;
            String name;
            String phone;
            try {

                cid = cursor.getInt(cursor.getColumnIndex(protection[0]));
                name = cursor.getString(cursor.getColumnIndex(protection[1]));
                phone = cursor.getString(cursor.getColumnIndex(protection[2]));

                // Rows are sorted by contact id, so a contact's numbers are adjacent and only its
                // first usable row is kept. Rows (4,"A","010-1"), (4,"A","010-2"), (5,"B","011")
                // give ids 4 and 5. A row rejected for a null value does not update id.
                if ((id == cid) || (cid == -1) || (name == null) ||(phone == null)) continue;
            } catch (Exception exception) {
                continue;
            }

            id = cid;

            // 주소록의 전화번호에 '-' 제거 !!!
            phone = phone.replace("-", "");

            LogUtils.logDebug("TRACELOG", "sync : " + cid + " " + name + " " + phone);

            AccountKey accountKey = new AccountKey();
            accountKey.setKey(cid + "");
            accountKey.setLabel(name);
            accountKey.setCompactKey(phone);
            contacts.add(accountKey);

            // skip counts every row read, including skipped ones, so progress is broadcast every
            // third row. Percentage is cnt/total*100, e.g. row 3 of 200 gives 1; values of 99 and
            // above are held back for the final broadcast.
            if (skip > 2 ) {
                int ration = (int)(((double)cnt / (double)total ) * 100);
                if (ration < 99)            {
                    Intent accountSyncIntent = new Intent("norraren.app.futurepia.messenger.activity.common.syncdata.progressing");
                    accountSyncIntent.putExtra("sync_data_progressing", ration);
                    sendBroadcast(accountSyncIntent);
                }
                skip = 0;
            }
        } // 루프.

        cursor.close();

        // The final 99 is always sent; completion is announced separately once the sync ends.
        Intent accountSyncIntent = new Intent("norraren.app.futurepia.messenger.activity.common.syncdata.progressing");
        accountSyncIntent.putExtra("sync_data_progressing", 99);
        sendBroadcast(accountSyncIntent);

        return contacts;
    }
}
