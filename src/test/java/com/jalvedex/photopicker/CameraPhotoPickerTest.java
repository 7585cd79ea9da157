package com.jalvedex.photopicker;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.camera.CameraTestBase;
import com.jalvedex.photo.PhotoEditorActivity;
import com.jalvedex.web.NetworkImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Job 6: the photo picker lists what MediaStore holds, my album and the other albums; a pick opens
 * the editor.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoPickerTest extends CameraTestBase {

    @Test
    public void pickerListsMediaStorePhotosAndPickOpensEditor() throws Exception {
        String older = addPhoto("Pictures/PapayaCamera/", "IMG_20240101_100000.jpg", 1000);
        String newer = addPhoto("Pictures/PapayaCamera/", "IMG_20240102_100000.jpg", 2000);
        String beach = addPhoto("DCIM/Holiday/", "beach.jpg", 1500);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.photo_picker_listview);

        waitFor("my album", () -> shownPhotos(list).size() == 2);
        assertEquals(Arrays.asList(newer, older), paths(shownPhotos(list)));
        shownPhotos(list).get(0).performClick();
        assertEquals(newer, nextStarted(picker, PhotoEditorActivity.class).getStringExtra("image_path"));

        picker.findViewById(R.id.photo_picker_other_album_button).performClick();
        waitFor("the other albums", () -> list.getChildCount() == 1);
        View folder = list.getChildAt(0);
        assertEquals("Holiday", ((TextView) folder.findViewById(R.id.photo_folder_name_text)).getText().toString());
        assertEquals("(1)", ((TextView) folder.findViewById(R.id.photo_folder_count_text)).getText().toString());
        folder.performClick();
        waitFor("the album's photos", () -> shownPhotos(list).size() == 1);
        shownPhotos(list).get(0).performClick();
        assertEquals(beach, nextStarted(picker, PhotoEditorActivity.class).getStringExtra("image_path"));
    }

    /** The photo cells the list shows, in order. */
    private static List<NetworkImageView> shownPhotos(ListView list) {
        List<NetworkImageView> photos = new ArrayList<>();
        for (NetworkImageView cell : find(list, NetworkImageView.class)) {
            if (cell.getTag() instanceof Photo && cell.hasOnClickListeners()) {
                photos.add(cell);
            }
        }
        return photos;
    }

    private static List<String> paths(List<NetworkImageView> cells) {
        List<String> paths = new ArrayList<>();
        for (NetworkImageView cell : cells) {
            paths.add(((Photo) cell.getTag()).getPath());
        }
        return paths;
    }
}
