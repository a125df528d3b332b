/*
 * Covers the profile editing screen: choosing a gallery image, cropping it, saving a new nickname,
 * and the toast shown when nothing changed. ShadowActivity stands in for both outside apps by
 * returning the gallery result and then the crop result. Before the crop result, the test writes a
 * JPEG to the file named in the crop intent. After saving, it checks the stored nickname and
 * avatar path, then opens the screen again to read which URI the image loader was given.
 */
package travel.xian.com.travel.ui.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import travel.xian.com.travel.AppTestBase;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyDataActivityTest extends AppTestBase {

    @Test
    public void saveANewNameAndACroppedGalleryImage() throws Exception {
        UserBen user = signIn();
        // Granted up front because Robolectric reports permissions as denied until they are
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyDataActivity activity = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.my_icon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // second_but must start the gallery pick, and the dialog has to close on the click.
        dialog.findViewById(R.id.second_but).performClick();
        assertFalse(dialog.isShowing());

        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // Answering the gallery request with a media URI makes the screen start the crop request
        // next.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for output 200 wide into test.jpg in the files directory; since no crop
        // app runs, the test fills that file with a 200×200 JPEG at quality 90 itself.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        File cropped = new File(activity.getFilesDir(), "test.jpg");
        assertEquals(Uri.fromFile(cropped), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        ((EditText) activity.findViewById(R.id.mydata_edit_name)).setText("新名字");
        activity.findViewById(R.id.save_but).performClick();
        waitFor(activity::isFinishing);
        assertEquals("新名字", SharedPreferencesUtil.getString(context(), UserUtils.NICK_NAME));
        // The saved path begins with /upload/avatar_, the member id and an underscore, e.g.
        // /upload/avatar_42_ for id 42.
        assertTrue(UserUtils.getUserAvatar(context()).startsWith("/upload/avatar_" + user.getId() + "_"));

        // opened again, the avatar loads from the server address setting
        ImageLoader.getInstance().pause();
        // With the loader paused the request stays pending, so getLoadingUriForView can still
        // report it after setup.
        MyDataActivity again = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) again.findViewById(R.id.my_icon));
        ImageLoader.getInstance().resume();
        // The URI is the server_url string followed by the stored relative avatar path.
        assertTrue(loading.startsWith(again.getString(R.string.server_url) + UserUtils.getUserAvatar(context())));
    }

    @Test
    public void saveWithNothingChangedAsksForAChange() throws Exception {
        signIn();
        SharedPreferencesUtil.putInt(context(), UserUtils.GENDER, 2);
        MyDataActivity activity = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // With no edits the click only toasts, and the screen stays open.
        activity.findViewById(R.id.save_but).performClick();
        assertEquals("请修改资料", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
