/*
 * Tests PhotoPickerActivity and its two adapters. The first test adds rows to MediaStore with the
 * base class's addPhoto and signals a change. It then reads the NetworkImageView cells the
 * ListView shows, in my album mode and in other album mode, and checks that tapping a cell starts
 * PhotoEditorActivity with that photo's path. The second test drives MyPhotoPickerAdapter and
 * OtherPhotoPickerAdapter directly, with no activity. The helpers pick photo cells out by their
 * Photo tag and click listener, and rescan blocks until LocalPhotoManager reports a finished
 * query.
 */
package com.jalvedex.photopicker;

import android.database.DataSetObserver;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.camera.CameraTestBase;
import com.jalvedex.photo.PhotoEditorActivity;
import com.jalvedex.web.NetworkImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo picker lists what MediaStore holds, my album and the other albums; a pick opens
 * the editor.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoPickerTest extends CameraTestBase {

    @Test
    public void pickerListsMediaStorePhotosAndPickOpensEditor() throws Exception {
        // The last argument orders the list: the photo added with 2000 is shown before the one
        // added with 1000.
        String older = addPhoto("Pictures/PapayaCamera/", "IMG_20240101_100000.jpg", 1000);
        String newer = addPhoto("Pictures/PapayaCamera/", "IMG_20240102_100000.jpg", 2000);
        // This photo is in a different folder, so it shows up only under the other albums.
        String beach = addPhoto("DCIM/Holiday/", "beach.jpg", 1500);
        // The change notice has to come before the picker starts, so that the first scan sees all
        // three rows.
        notifyImagesChanged();
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, null).get();
        ListView list = picker.findViewById(R.id.photo_picker_listview);

        // Only the two photos in the first folder count as my album; the DCIM photo is left out.
        waitFor("my album", () -> shownPhotos(list).size() == 2);
        assertEquals(Arrays.asList(newer, older), paths(shownPhotos(list)));
        shownPhotos(list).get(0).performClick();
        assertEquals(newer, nextStarted(picker, PhotoEditorActivity.class).getStringExtra("image_path"));

        picker.findViewById(R.id.photo_picker_other_album_button).performClick();
        // Other albums shows one folder row per album. Here there is one row, Holiday, holding one
        // photo, so its count reads "(1)".
        waitFor("the other albums", () -> list.getChildCount() == 1);
        View folder = list.getChildAt(0);
        assertEquals("Holiday", ((TextView) folder.findViewById(R.id.photo_folder_name_text)).getText().toString());
        assertEquals("(1)", ((TextView) folder.findViewById(R.id.photo_folder_count_text)).getText().toString());
        folder.performClick();
        // Tapping the folder switches the same ListView to that folder's photo cells.
        waitFor("the album's photos", () -> shownPhotos(list).size() == 1);
        shownPhotos(list).get(0).performClick();
        assertEquals(beach, nextStarted(picker, PhotoEditorActivity.class).getStringExtra("image_path"));

        // Back on my album, a new scan keeps my album's photos there.
        picker.findViewById(R.id.photo_picker_my_album_button).performClick();
        // rescan runs a full new query and waits for it, so the check below sees the list after
        // the scan and not before.
        rescan();
        // The order newer then older survives the rescan.
        assertEquals(Arrays.asList(newer, older), paths(shownPhotos(list)));
    }

    @Test
    public void adMovingToAnotherRowLeavesItsFourCellsAndEmptiedFoldersAreTold() {
        MyPhotoPickerAdapter adapter = new MyPhotoPickerAdapter(RuntimeEnvironment.getApplication());
        List<Photo> photos = new ArrayList<>();
        // Eight blank Photo objects are enough to fill several rows for the adapter.
        for (int i = 0; i < 8; i++) {
            photos.add(new Photo());
        }
        adapter.setDataList(photos);
        View first = adapter.getView(0, null, null);
        View second = adapter.getView(1, null, null);
        // Each view is passed back as the convertView of the other position, which forces the
        // adapter to rebind a reused row.
        adapter.getView(0, second, null);
        adapter.getView(1, first, null);
        // After being reused, the first view still holds exactly four image cells.
        assertEquals(4, find(first, NetworkImageView.class).size());

        OtherPhotoPickerAdapter folders = new OtherPhotoPickerAdapter(RuntimeEnvironment.getApplication());
        // A non-empty map comes first, so that the later null is a real change from the previous
        // state.
        folders.setDataMap(Collections.singletonMap("DCIM", photos));
        boolean[] told = {false};
        folders.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                told[0] = true;
            }
        });
        // Clearing the map with null must still notify registered observers.
        folders.setDataMap(null);
        assertTrue(told[0]);
    }

    private static void rescan() {
        boolean[] done = {false};
        // The listener stays registered after the scan; done is a one-element array so the
        // anonymous class can write to it.
        LocalPhotoManager.getManager().addQueryListener(new LocalPhotoManager.OnQueryListener() {
            public void onQueryFinished() {
                done[0] = true;
            }
            public void onQueryUpdate() {
            }
        });
        done[0] = false;
        notifyImagesChanged();
        waitFor("the scan", () -> done[0]);
        // The extra 100 ms lets the list apply what the finished scan posted to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The photo cells the list shows, in order. */
    private static List<NetworkImageView> shownPhotos(ListView list) {
        List<NetworkImageView> photos = new ArrayList<>();
        for (NetworkImageView cell : find(list, NetworkImageView.class)) {
            // Cells without a Photo tag or without a click listener are skipped, so only
            // selectable photo cells are counted.
            if (cell.getTag() instanceof Photo && cell.hasOnClickListeners()) {
                photos.add(cell);
            }
        }
        return photos;
    }

    private static List<String> paths(List<NetworkImageView> cells) {
        List<String> paths = new ArrayList<>();
        for (NetworkImageView cell : cells) {
            // Reads the path from each cell's Photo tag, in the same order as the cells.
            paths.add(((Photo) cell.getTag()).getPath());
        }
        return paths;
    }
}
