/*
 * Tests PhotoSaveActivity under Robolectric. Each test writes a small JPEG with savedPhoto, starts
 * the screen with that path, clicks its buttons and then reads the intents the shadow activity
 * recorded. The share helpers find the ShareFragment among the activity's fragments, tap a row of
 * its RecyclerView by position, and poll the main looper through the base class's waitFor. Started
 * intents come off the shadow's queue in order, one per read. Each click that starts something
 * must therefore be read before the next one, or later checks would see an earlier intent.
 */
package com.jalvedex.photo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.camera.CameraTestBase;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.share.ShareFragment;
import com.jalvedex.share.ShareUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved-photo screen shows the photo; share to Instagram and to the system share start
 * their intents with the photo, Facebook answers as its stand-in does; edit again and camera.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoSaveTest extends CameraTestBase {
    /**
     * The package name serves two purposes: the market URI expected when the app is absent, and
     * the launcher activity that installInstagram registers.
     */
    private static final String INSTAGRAM = "com.instagram.android";

    @Test
    public void shareStartsInstagramAndSystemShareWithPhotoAndFacebookAnswers() throws Exception {
        // The file must exist before the screen starts, because the screen decodes it while it is
        // being set up.
        String photo = savedPhoto();
        PhotoSaveActivity screen = start(PhotoSaveActivity.class,
                new Intent().putExtra("image_path", photo).putExtra("is_camera", true)).get();
        // A non-null drawable shows that the file at image_path was decoded and put on screen.
        assertNotNull(((ImageView) screen.findViewById(R.id.img_path)).getDrawable());

        // Instagram not installed: its Play Store page.
        share(screen, 1);
        // Nothing is registered for the package yet, so the share falls back to an ACTION_VIEW of
        // the store page rather than a chooser.
        Intent store = nextStartedIntent(screen);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + INSTAGRAM), store.getData());

        // With a launcher activity registered, the same tap now yields a chooser whose send intent
        // is aimed at the share handler component.
        installInstagram();
        share(screen, 1);
        Intent instagram = sent(nextStartedIntent(screen), photo);
        assertEquals(new ComponentName(INSTAGRAM, "com.instagram.android.activity.ShareHandlerActivity"), instagram.getComponent());

        // Position 2 builds the same kind of chooser but with no component, so any app that takes
        // images can answer.
        share(screen, 2);
        assertNull(sent(nextStartedIntent(screen), photo).getComponent());

        // Facebook: no Facebook app or account here, so the login fails and the share is cancelled.
        List<String> answers = new ArrayList<>();
        // openShare is used here instead of share, because the listener has to be in place before
        // the tap and share would also wait for the dialog to close.
        ShareFragment facebook = openShare(screen);
        facebook.setShareListener(new ShareUtils.OnShareFinishListener() {
            public void onSuccess() { answers.add("success"); }
            public void onCancel() { answers.add("cancel"); }
            public void onError() { answers.add("error"); }
        });
        // The answer comes back through the listener later, which is why the next line polls
        // instead of asserting at once.
        clickItem((RecyclerView) facebook.getView().findViewById(R.id.recycler_view), 0);
        waitFor("Facebook's answer", () -> !answers.isEmpty());
        // Exactly one callback arrived, and it was the cancel one: the list's toString of one
        // element is "[cancel]".
        assertEquals("[cancel]", answers.toString());
        // The cancelled share starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void editAgainAndCameraButtons() throws Exception {
        String photo = savedPhoto();
        PhotoSaveActivity fromCamera = start(PhotoSaveActivity.class,
                new Intent().putExtra("image_path", photo).putExtra("is_camera", true)).get();
        // With is_camera set, continue hands the same path on to the editor and closes this
        // screen.
        fromCamera.findViewById(R.id.img_continue).performClick();
        assertEquals(photo, nextStarted(fromCamera, PhotoEditorActivity.class).getStringExtra("image_path"));
        assertTrue(fromCamera.isFinishing());

        // Without is_camera, continue leads to the photo picker instead of the editor.
        PhotoSaveActivity fromEditor = start(PhotoSaveActivity.class,
                new Intent().putExtra("image_path", photo)).get();
        fromEditor.findViewById(R.id.img_continue).performClick();
        nextStarted(fromEditor, com.jalvedex.photopicker.PhotoPickerActivity.class);

        PhotoSaveActivity again = start(PhotoSaveActivity.class,
                new Intent().putExtra("image_path", photo)).get();
        // The camera button opens CameraActivity and also finishes this screen.
        again.findViewById(R.id.img_take_photo).performClick();
        nextStarted(again, CameraActivity.class);
        assertTrue(again.isFinishing());
    }

    /** Opens the share dialog and taps a platform: 0 Facebook, 1 Instagram, 2 system share. */
    private static ShareFragment share(PhotoSaveActivity screen, int platform) {
        // The title check confirms that the dialog is the photo-save share dialog, and not some
        // other ShareFragment.
        ShareFragment dialog = openShare(screen);
        assertEquals(screen.getString(R.string.photo_save_share_title),
                ((TextView) dialog.getView().findViewById(R.id.tv_dialog_title)).getText().toString());
        clickItem((RecyclerView) dialog.getView().findViewById(R.id.recycler_view), platform);
        // Waiting for the removal means the next openShare cannot pick up this dialog while it is
        // still attached.
        waitFor("the dialog to close", () -> !dialog.isAdded());
        return dialog;
    }

    /**
     * Waiting for both the fragment and its view matters, because callers look up the
     * recycler_view inside that view.
     */
    private static ShareFragment openShare(PhotoSaveActivity screen) {
        screen.findViewById(R.id.img_share_photo).performClick();
        waitFor("the share dialog", () -> shareDialog(screen) != null && shareDialog(screen).getView() != null);
        return shareDialog(screen);
    }

    private static ShareFragment shareDialog(PhotoSaveActivity screen) {
        // Returns the first attached ShareFragment, or null while none is attached, which lets
        // waitFor poll on it.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareFragment && f.isAdded()) {
                return (ShareFragment) f;
            }
        }
        return null;
    }

    private static Intent nextStartedIntent(PhotoSaveActivity screen) {
        // The shadow removes each intent from its queue as it is read; null means no activity was
        // started since the last read.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no intent started", intent);
        return intent;
    }

    /** The ACTION_SEND a chooser carries, checked to send the photo as an image. */
    private static Intent sent(Intent chooser, String photo) {
        // The chooser carries the actual send intent in EXTRA_INTENT, so the checks are made on
        // the unwrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream has to be the file URI of the exact path the screen was given.
        assertEquals(Uri.fromFile(new File(photo)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    private static void installInstagram() {
        // Registers a MAIN/LAUNCHER activity for the package, so that a package-manager lookup for
        // it succeeds.
        ComponentName launcher = new ComponentName(INSTAGRAM, INSTAGRAM + ".activity.MainTabActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is added before its filter, so the filter is attached to a known component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private static String savedPhoto() throws Exception {
        // The path comes from LocalPhotoManager.getLocalPhotoPath(false), which places the file
        // where the app keeps its own photos.
        File file = new File(LocalPhotoManager.getLocalPhotoPath(false));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is a blank 60x80 ARGB image compressed to JPEG at quality 80; only its
            // existence and decodability matter to the tests.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The same path string is passed to the screen and compared against the extras it sends.
        return file.getPath();
    }
}
