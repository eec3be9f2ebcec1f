package hu.jalmetra.scormplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

import hu.jalmetra.scormplayer.async.CmDataLoader;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmData;
import hu.jalmetra.scormplayer.db.DAO.DAO_CmProgression;
import hu.jalmetra.scormplayer.db.DAO.DAO_LoginData;
import hu.jalmetra.scormplayer.db.bean.CmData;
import hu.jalmetra.scormplayer.db.bean.ItemProgression;
import hu.jalmetra.scormplayer.db.bean.LoginData;

import java.util.List;

/** The DAOs against the schema, and CmDataLoader's update flags. */
public class StorageTest extends AppTest {

    private static CmData cm(String title, int owner) {
        return new CmData(-1, title, "1.0", 5, "/p/" + title, owner, 1.5f, 9, "", 100);
    }

    @Test
    public void courseMaterialsAreInsertedSelectedUpdatedAndDeleted() {
        long own = DAO_CmData.insert(context, cm("own", 0));
        long shared = DAO_CmData.insert(context, cm("shared", 1));
        assertEquals("own", DAO_CmData.selectById(context, own).getTitle());
        assertEquals(1.5f, DAO_CmData.selectById(context, own).getSize(), 0f);
        assertEquals(1, DAO_CmData.selectByType(context, 1).size());
        assertEquals(shared, DAO_CmData.selectByType(context, 1).get(0).getId());

        CmData changed = cm("renamed", 0);
        assertEquals(1, DAO_CmData.update(context, changed, own));
        assertEquals("renamed", DAO_CmData.selectById(context, own).getTitle());

        DAO_CmData.delete(context, own);
        assertNull(DAO_CmData.selectById(context, own));
        assertEquals(1, DAO_CmData.select(context).size());
    }

    @Test
    public void theLoginIsReplacedNotAdded() {
        DAO_LoginData.replace(context, new LoginData(1L, "alice", "a"));
        DAO_LoginData.replace(context, new LoginData(1L, "alice", "b"));
        assertEquals("b", DAO_LoginData.select(context).getPassword());
        DAO_LoginData.delete(context);
        assertNull(DAO_LoginData.select(context));
    }

    @Test
    public void progressionIsUpdatedOnlyWhereARowExists() {
        assertEquals(0, DAO_CmProgression.update(context, 3, "org", "item", 1));
        DAO_CmProgression.insert(context, List.of(new ItemProgression(0, 3, "org", "item", 1)));
        assertEquals(1, DAO_CmProgression.update(context, 3, "org", "item", 2));
        assertEquals(2, DAO_CmProgression.select(context, 3, "org").get(0).getItemStatus());
        assertTrue(DAO_CmProgression.select(context, 3, "other").isEmpty());
        DAO_CmProgression.delete(context, 3);
        assertTrue(DAO_CmProgression.select(context, 3, "org").isEmpty());
    }

    @Test
    public void offlineNoMaterialIsFlaggedForUpdate() throws Exception {
        storeLogin(ALICE_PASSWORD);
        storeMaterial(1, "Biology", 1);
        assertTrue(new CmDataLoader(context).loadInBackground().getData().get(0).getUpdate());

        goOffline();
        assertFalse(new CmDataLoader(context).loadInBackground().getData().get(0).getUpdate());
    }
}
