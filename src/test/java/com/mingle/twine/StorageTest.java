/*
 * Robolectric tests for local storage: a user and a list of feed users are saved into Realm
 * through tasks and read back, and device info is written to an encrypted file in the app's files
 * directory. Each test starts from a deleted Realm. The tasks are started with execute(), so each
 * test polls until the written rows or the callback result appear before asserting.
 */
package com.mingle.twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.gson.Gson;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.realm.RFeedUser;
import com.mingle.twine.models.realm.RUser;
import com.mingle.twine.storage.FeedUsersCallback;
import com.mingle.twine.storage.LoadFeedUsersTask;
import com.mingle.twine.storage.SaveListTask;
import com.mingle.twine.storage.SaveUserTask;
import com.mingle.twine.utils.DeviceStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @org.junit.Before
    public void emptyStore() {
        // Deleting the Realm before each test keeps rows from earlier tests out of checks such as
        // the count of exactly three feed users.
        Realm.deleteRealm(TwineApplication.getInstance().getRealmConfiguration());
    }

    @Test
    public void userIsSavedAndReadBackWithItsIds() throws Exception {
        final TwineApplication app = TwineApplication.getInstance();
        User user = new Gson().fromJson("{\"id\":7,\"name\":\"Ann\",\"blocked_user_ids\":[3,4],\"liked_user_ids\":[9],"
                + "\"looking_for_religions\":[\"Buddhism\"]}", User.class);
        new SaveUserTask(app.getRealmConfiguration()).execute(user);
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until any user row exists, which shows that the save task has written.
                return Realm.getInstance(app.getRealmConfiguration()).where(RUser.class).findFirst() != null;
            }
        });
        // The row is looked up by id 7 and turned back into a model by RUser.toUser, so the
        // assertions cover that round trip.
        User back = RUser.toUser(Realm.getInstance(app.getRealmConfiguration()).where(RUser.class).equalTo("id", 7).findFirst());
        assertEquals("Ann", back.getName());
        assertEquals(Arrays.asList("Buddhism"), back.getLookingForReligions());
        assertEquals(9, back.getLikedUserIds()[0]);
    }

    @Test
    public void feedUsersAreLoadedByFeedType() throws Exception {
        TwineApplication app = TwineApplication.getInstance();
        ArrayList<FeedUser> users = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            FeedUser u = new Gson().fromJson("{\"id\":" + i + ",\"name\":\"u" + i + "\"}", FeedUser.class);
            // Ids 1 and 2 get MEET_TYPE and id 3 gets MY_FANS_TYPE, so loading MEET_TYPE should
            // return two users.
            u.setFeedType(i == 3 ? FeedUser.MY_FANS_TYPE : FeedUser.MEET_TYPE);
            users.add(u);
        }
        new SaveListTask<RFeedUser, FeedUser>(app.getRealmConfiguration(), RFeedUser.class).execute(users);
        // The callback adds its result here; the list becomes non-empty once loading finishes.
        final ArrayList<ArrayList<FeedUser>> loaded = new ArrayList<>();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Realm.getInstance(TwineApplication.getInstance().getRealmConfiguration()).where(RFeedUser.class).findAll().size() == 3;
            }
        });
        new LoadFeedUsersTask(FeedUser.MEET_TYPE, app.getRealmConfiguration(), new FeedUsersCallback() {
            public void onFeedUsersLoaded(ArrayList<FeedUser> feedUsers) {
                loaded.add(feedUsers);
            }
        }).execute();
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        assertEquals(2, loaded.get(0).size());
        // The test expects "u1" to come first among the loaded users.
        assertEquals("u1", loaded.get(0).get(0).getName());
    }

    @Test
    public void deviceInfoIsStoredEncrypted() throws Exception {
        DeviceStorage.saveDeviceInfo("device-1", "token-1");
        // The file must not be written to external storage; it lives under the app's own files
        // directory instead.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "OlympicsSocialClub/device.jsh_prod").exists());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "OlympicsSocialClub/device.jsh_prod");
        String raw = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(raw.length() > 0);
        // Reading back through DeviceStorage gives JSON with the auth token, while the raw file
        // bytes do not contain the token as plain text.
        assertNotEquals(-1, DeviceStorage.readDeviceInfo().indexOf("\"auth_token\":\"token-1\""));
        assertEquals(-1, raw.indexOf("token-1"));
    }
}
