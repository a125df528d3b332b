/*
 * Checks the settings screen's cache size label, the clear-cache and log-out confirmations, and
 * the signed-out state. The test writes files into the album and cache directories. It confirms
 * each AlertDialog through confirm, then compares the label, the dialog message and the files.
 */
package travel.xian.com.travel.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.ImageUtils;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetActivityTest extends AppTestBase {

    @Test
    public void clearTheCacheAfterTheDialogThenLogOut() throws Exception {
        signIn();
        // 2048 bytes plus 10 bytes is 2058, about 2.01KB, so the label reads 2.0KB whether or not
        // the small cache file is counted.
        File image = write(new File(ImageUtils.getAlbumFilesDir(context()), "cached.png"), 2048);
        File internal = write(new File(context().getCacheDir(), "tmp"), 10);
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The label ends with two spaces after the unit.
        assertEquals("2.0KB  ", cacheText(activity));

        activity.findViewById(R.id.my_account_item4).performClick();
        assertEquals("现在的缓存为2.0KB, 是否要清理", confirm());
        // Both the album file and the internal cache file are deleted, and the label falls to
        // 0.0B.
        assertFalse(image.exists() || internal.exists());
        assertEquals("0.0B  ", cacheText(activity));

        activity.findViewById(R.id.my_account_item5).performClick();
        assertEquals("是否要退出登录", confirm());
        assertFalse(UserUtils.isLanded(context()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedOutWithAnEmptyCache() {
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Signed out, the log-out entry is hidden; with an empty cache the clear entry opens no
        // dialog.
        assertEquals(View.GONE, activity.findViewById(R.id.my_account_item5).getVisibility());
        assertEquals("0.0B  ", cacheText(activity));
        activity.findViewById(R.id.my_account_item4).performClick();
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the positive button runs before the files and
        // label are checked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * The label text includes its trailing spaces, so callers compare it in full.
     */
    private static String cacheText(SetActivity activity) {
        return ((TextView) activity.findViewById(R.id.cache_text)).getText().toString();
    }

    private static File write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
