/*
 * Shows and edits the signed-in member's profile (nickname, gender and avatar), starting from
 * values read from SharedPreferences. Tapping the avatar opens a two-button dialog. Its callbacks
 * either take a camera thumbnail, or pick a gallery image and send it through a 200 by 200 crop,
 * and both paths leave the new bitmap in the view and its Base64 text in image. Saving posts the
 * changes to Member/ResetBasicData on a pool thread, and the reply comes back through handler with
 * what=1. A success starts a Member/LoadBasicData request whose reply (what=2) is stored through
 * UserUtils before the screen closes.
 */
package travel.xian.com.travel.ui.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImageIntentBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen1;
import travel.xian.com.travel.utils.Base64BitmapUtil;
import travel.xian.com.travel.utils.CheckNet;
import travel.xian.com.travel.utils.CircleImageView;
import travel.xian.com.travel.utils.CustomDialog;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;
import travel.xian.com.travel.webservice.HttpUtil;
import travel.xian.com.travel.webservice.ThreadPoolManager;

/**
 * 个人资料
 */

public class MyDataActivity extends BaseActivity implements View.OnClickListener, CustomDialog.MyDialogInterface {

    private CircleImageView my_icon;
    private EditText mydata_edit_name;
    private TextView mydata_edit_id;//编号
    private Button save_but;
    /**
     * Kept so onDestroy can cancel the pending save request; each save replaces it with a new
     * runnable.
     */
    private ResetBasicDataRun run;
    /**
     * Holds the reload runnable started after a successful save, for the same cancelling in
     * onDestroy.
     */
    private LoadBasicDataRun loadRun;
    private RadioGroup mydata_gender_group;

    /**
     * Nickname as stored when the screen opened; getContent treats a typed name equal to it as
     * unchanged.
     */
    private String myName;
    /**
     * gender starts at the stored sex and changes through the radio listener. The save check
     * compares it with the stored sex.
     */
    private int sex, gender=1;

    /**
     * Built once in initContent and reused for every avatar tap; its button presses arrive in
     * firstButton, secondButton and cancelButton of this activity.
     */
    private Dialog mDialog;

    /**
     * Codes 101 and 102 come back through onRequestPermissionsResult, and 103 to 105 through
     * onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int WRITE_EXTERNAL_REQUEST_CODE = 102;
    private static final int PHOTO_REQUEST_CAREMA = 103;                     // 拍照
    private static final int PHOTO_REQUEST_GALLERY = 104;                    // 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 105;                        // 结果

    /**
     * Base64 text of the latest chosen avatar, null until a photo is taken or cropped; a non-empty
     * value counts as a change when saving.
     */
    private String image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);
        setTitleContent("个人中心", View.GONE);

        viewInfo();
        initContent();
        // The progress view starts hidden; the request methods show it and the parse methods hide
        // it again.
        setProgressVisibility(View.GONE);
    }

    private void viewInfo(){
        ImageView activity_return = ViewUtls.find(this, R.id.activity_return);
        activity_return.setOnClickListener(this);
        my_icon = ViewUtls.find(this, R.id.my_icon);
        mydata_edit_name = ViewUtls.find(this, R.id.mydata_edit_name);
        mydata_edit_id = ViewUtls.find(this, R.id.mydata_edit_id);
        save_but = ViewUtls.find(this, R.id.save_but);
        mydata_gender_group = findViewById(R.id.mydata_gender_group);

        UserUtils.showUserAvatar(this, my_icon);

        myName = SharedPreferencesUtil.getString(this, UserUtils.NICK_NAME);
        int id = SharedPreferencesUtil.getInt(this, UserUtils.ID);
        sex = SharedPreferencesUtil.getInt(this, UserUtils.GENDER);
        // Copying sex into gender means the save check sees no gender change until a radio button
        // is pressed.
        gender = sex;

        mydata_edit_name.setText(myName);
        mydata_edit_id.setText(("" + id));

        // Stored gender 1 checks the boy button and 2 the girl button; any other value leaves both
        // unchecked.
        if(sex ==1){
            mydata_gender_group.check(R.id.mydata_gender_boy);
        }else if(sex == 2){
            mydata_gender_group.check(R.id.mydata_gender_girl);
        }
        // The listener is attached after the initial check call, so checking the stored gender
        // does not itself fire it; any id other than the boy button maps to 2.
        mydata_gender_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.mydata_gender_boy){
                    gender = 1;
                }else{
                    gender = 2;
                }
            }
        });

        my_icon.setOnClickListener(this);
        save_but.setOnClickListener(this);
    }

    private void initContent(){
        mDialog = new CustomDialog(this, "照相", true, "相册", true, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_return:
                // The back arrow goes through onBackPressed so the same slide-out transition runs.
                this.onBackPressed();
                break;
            case R.id.my_icon:
               mDialog.show();
                break;
            case R.id.save_but:
                getContent();
                break;
            default:
                break;
        }
    }

    /**
     * A change is any of three things: a non-empty avatar string, a non-empty name that differs
     * from myName, or gender differing from sex. For example, with myName "Tom", the name left
     * alone and sex 1 switched to 2, a request is still sent and carries nickName "Tom".
     */
    private void getContent() {
        boolean isChange = false;
        if(image!=null&&image.length()>0){
            isChange = true;
        }
        String nickName = mydata_edit_name.getText().toString();
        if(nickName!=null&&!nickName.equals("")&&!nickName.equals(myName)){
            isChange = true;
        }
        if(gender!=sex){
            isChange = true;
        }
        if(isChange){
            // The request body always carries an image key, holding an empty string when no new
            // avatar was chosen.
            if(image==null){
                image = "";
            }
            ResetBasicData(nickName, image);
        }else{
            Toast.makeText(this, "请修改资料", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created during construction on the activity's thread, so handleMessage runs there and may
     * touch views. Both replies travel under the key result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    parseData(msg.getData().getString("result"));
                    break;
                case 2:
                    loadparseData(msg.getData().getString("result"));
                    break;
            }
        }
    };

    /**
     * The member id is read again from preferences. Gender comes from the field, not a parameter,
     * while city and Province are sent empty and Country fixed.
     */
    private void ResetBasicData(String name, String image) {
        try{
            int Id = SharedPreferencesUtil.getInt(this, UserUtils.ID);
            if(CheckNet.isNetworkConnected(this)){
                setProgressVisibility(View.VISIBLE);
                JSONObject obj = new JSONObject();
                obj.put("memberId", Id);
                obj.put("gender", gender);
                obj.put("nickName", name);
                obj.put("city", "");
                obj.put("Province", "");
                obj.put("Country", "中国");
                obj.put("image", image);
                // Assigned before execution so onDestroy can find it and cancel it.
                run =new ResetBasicDataRun(obj.toString());
                ThreadPoolManager.getsInstance().execute(run);
            }else{
                // With no network no request is built, and the user is pointed to the network
                // settings instead.
                CheckNet.showOpenNetwork(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This runs on a ThreadPoolManager thread. The response is handed back through handler
     * with what=1.
     */
    class ResetBasicDataRun implements Runnable {
        private String json;
        ResetBasicDataRun(String json) {
            this.json = json;
        }
        @Override
        public void run() {
            HttpUtil.postDataWithParame(MyDataActivity.this, "Member/ResetBasicData", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String response) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * A null reply only hides the progress view and leaves the screen as it is.
     */
    private void parseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            // optInt falls back to 0 when code is absent or not a number, so such a reply takes
            // the success branch.
            int code = obj.optInt("code", 0);
            if (code == 0){
                Toast.makeText(this,  "修改成功", Toast.LENGTH_SHORT).show();
                System.out.println("修改资料: "+result);
                // After a successful save the member data is fetched again so the stored user info
                // matches the server.
                LoadBasicData();
            }else{
                // Any non-zero code shows the server's message text and keeps the screen open.
                Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs whether parsing succeeded, failed or threw.
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as ResetBasicData, but only memberId goes in the body.
     */
    private void LoadBasicData() {
        try{
            int Id = SharedPreferencesUtil.getInt(this, UserUtils.ID);
            if(CheckNet.isNetworkConnected(this)){
                setProgressVisibility(View.VISIBLE);
                JSONObject obj = new JSONObject();
                obj.put("memberId", Id);
                loadRun =new LoadBasicDataRun(obj.toString());
                ThreadPoolManager.getsInstance().execute(loadRun);
            }else{
                CheckNet.showOpenNetwork(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors ResetBasicDataRun but posts to Member/LoadBasicData and tags the reply with what=2.
     */
    class LoadBasicDataRun implements Runnable {
        private String json;
        LoadBasicDataRun(String json) {
            this.json = json;
        }
        @Override
        public void run() {
            HttpUtil.postDataWithParame(MyDataActivity.this, "Member/LoadBasicData", json, new HttpUtil.HttpUtilInterface() {
                @Override
                public void onResponse(String response) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    msg.setData(bundle);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    private void loadparseData(String result) {
        if (result == null) {
            setProgressVisibility(View.GONE);
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("code", 0);
            if (code == 0){
                // If data is missing, optJSONObject gives null and the toString call throws; the
                // catch prints it and the screen stays open.
                JSONObject data = obj.optJSONObject("data");
                // Gson maps the data object onto UserBen1, which UserUtils then stores.
                UserUtils.sarvUserInfo(this, new Gson().fromJson(data.toString(), UserBen1.class));
                // The screen closes only after a reload that succeeds.
                this.onBackPressed();
            }else{
                Toast.makeText(this, obj.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            setProgressVisibility(View.GONE);
        }
    }

    /**
     * Camera path: a mounted external storage is required first. When CAMERA is not granted,
     * CAMERA and WRITE_EXTERNAL_STORAGE are requested together, and the flow resumes under
     * CAMERA_REQUEST_CODE.
     */
    @Override
    public void firstButton(Dialog dialog) {
        dialog.dismiss();
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_REQUEST_CODE);
            } else {
                // Without an output Uri, ACTION_IMAGE_CAPTURE returns a small bitmap in the data
                // extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
            }

        } else {
            Toast.makeText(this, "未检测到存储卡", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void secondButton(Dialog dialog) {
        dialog.dismiss();
        // Gallery path: only WRITE_EXTERNAL_STORAGE is checked, and a missing grant resumes under
        // WRITE_EXTERNAL_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_REQUEST_CODE);
        }else{
            doPickPhotoFromGallery();
        }
    }

    @Override
    public void cancelButton(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Opens a chooser for any image type; if no activity can handle it, the exception is printed
     * and nothing else happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select picture"),
                    PHOTO_REQUEST_GALLERY);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // One app-private file, test.jpg, is shared by the branches below. The camera branch
        // writes the thumbnail into it, the gallery branch names it as the crop output, and the
        // crop branch reads it back.
        File ff = new File(getFilesDir(), "test.jpg");
        switch (requestCode) {
            case PHOTO_REQUEST_CAREMA:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    // The thumbnail is only read when the result bundle holds a data entry;
                    // otherwise the current avatar stays.
                    if (bundle != null && bundle.containsKey("data")) {
                        Bitmap b = (Bitmap) bundle.get("data");
                        try {
                            FileOutputStream fout = new FileOutputStream(ff.getPath());
                            // PNG is lossless, so compress ignores the quality value 90.
                            b.compress(Bitmap.CompressFormat.PNG, 90, fout);
                            fout.flush();
                            fout.close();

                            my_icon.setImageBitmap(b);
                            // This Base64 text is what getContent later detects as a new avatar.
                            image = Base64BitmapUtil.bitmapToBase64(b);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case PHOTO_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri imageUri = Uri.fromFile(ff);
                        // The crop is asked for a 200 by 200 result written to the shared file's
                        // Uri; the outline color is an ARGB int.
                        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(200, 200, imageUri);

                        cropImage.setOutlineColor(0xFF03A9F4);

                        // data.getData() is the picked image's Uri; if data is null this throws,
                        // the catch prints it, and no crop starts.
                        cropImage.setSourceImage(data.getData());
                        startActivityForResult(cropImage.getIntent(this), PHOTO_REQUEST_CUT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case PHOTO_REQUEST_CUT:
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the cropped picture from the same file the crop was told to write.
                    Bitmap cropped = BitmapFactory.decodeFile(ff.getAbsolutePath());
                    my_icon.setImageBitmap(cropped);
                    image = Base64BitmapUtil.bitmapToBase64(cropped);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; for the camera request that is CAMERA, the first
        // name in the requested array.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Once permission is granted, the same capture intent is started that
                    // firstButton would have started.
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                }else{
                    Toast.makeText(this, "请去设置中打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case WRITE_EXTERNAL_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Resumes the gallery pick that secondButton deferred.
                    doPickPhotoFromGallery();
                }else{
                    Toast.makeText(this, "请去设置中打开权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each runnable is cancelled only if one was ever created, so leaving without saving
        // touches the pool not at all.
        if(run!=null){
            ThreadPoolManager.getsInstance().cancel(run);
        }
        if(loadRun!=null){
            ThreadPoolManager.getsInstance().cancel(loadRun);
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the right-slide animations and calls finish directly, bypassing the superclass
        // back handling.
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }

}
