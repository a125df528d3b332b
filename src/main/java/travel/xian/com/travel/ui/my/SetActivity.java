/*
 * Shows a settings screen whose rows open phone binding, password change, this app's store page,
 * cache cleanup and sign-out. onCreate wires every row to onClick and fills the cache label.
 * fileSize, computed by setCacheText, decides whether cleanup is offered and also appears in the
 * dialog message. Account rows need UserUtils.isLanded and otherwise call UserUtils.startLongin.
 * The back arrow, the sign-out confirmation and system back all end in onBackPressed, which plays
 * a slide-right animation and finishes.
 */
package travel.xian.com.travel.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import travel.xian.com.travel.BaseActivity;
import travel.xian.com.travel.R;
import travel.xian.com.travel.utils.DataCleanManager;
import travel.xian.com.travel.utils.ImageUtils;
import travel.xian.com.travel.utils.SharedPreferencesUtil;
import travel.xian.com.travel.utils.UserUtils;
import travel.xian.com.travel.utils.ViewUtls;

public class SetActivity extends BaseActivity  implements View.OnClickListener{
    private LinearLayout my_account_item1;
    private LinearLayout my_account_item2;
    private LinearLayout my_account_item3;
    private LinearLayout my_account_item4;
    private LinearLayout my_account_item5;
    private String MacStr =null;
    private TextView cache_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        setTitleContent("设置",View.GONE);
        viewInfo();
        setCacheText();
        setProgressVisibility(View.GONE);
    }

    private void viewInfo() {
        ImageView activity_return = ViewUtls.find(this,R.id.activity_return);
        my_account_item1 = ViewUtls.find(this,R.id.my_account_item1);
        my_account_item2 = ViewUtls.find(this,R.id.my_account_item2);
        my_account_item3 = ViewUtls.find(this,R.id.my_account_item3);
        my_account_item4 = ViewUtls.find(this,R.id.my_account_item4);
        my_account_item5 = ViewUtls.find(this,R.id.my_account_item5);
        cache_text = ViewUtls.find(this,R.id.cache_text);

        // The sign-out row is hidden when not signed in; this is decided once, at creation.
        if(!UserUtils.isLanded(this)){
            my_account_item5.setVisibility(View.GONE);
        }

        activity_return.setOnClickListener(this);
        my_account_item1.setOnClickListener(this);
        my_account_item2.setOnClickListener(this);
        my_account_item3.setOnClickListener(this);
        my_account_item4.setOnClickListener(this);
        my_account_item5.setOnClickListener(this);


    }

    /**
     * Human-readable size from DataCleanManager; it stays null if measuring threw, and then the
     * cleanup row does nothing.
     */
    private String fileSize;
    private void setCacheText() {
        try {
            // Measures the album files directory from ImageUtils, the same path the cleanup dialog
            // passes to cleanInternalCache.
            String path = ImageUtils.getAlbumFilesDir(this).getPath();
            fileSize = DataCleanManager.getCacheSize(new File(path));
            cache_text.setText(fileSize+"  ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_return:
                onBackPressed();
                break;
            case R.id.my_account_item1://帐号绑定
                if(UserUtils.isLanded(this)){
                    // A non-empty stored phone counts as already bound; otherwise BindingPhone
                    // opens with a left-slide transition.
                    String phone = SharedPreferencesUtil.getString(this, "phone");
                    if (phone!=null && !phone.equals("")){
                        Toast.makeText(this,"已绑定",Toast.LENGTH_SHORT).show();
                    }else{
                        startActivity(new Intent(this,BindingPhone.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                    }
                }else{
                    UserUtils.startLongin(this);
                }
                break;
            case R.id.my_account_item2: //修改密码
                if(UserUtils.isLanded(this)){
                    Intent intent =  new Intent(this,SetPassActivity.class);
                    intent.putExtra("open_type",1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                }else{
                    UserUtils.startLongin(this);
                }
                break;
            case R.id.my_account_item3:  //版本升级
                upData();
                break;
            case R.id.my_account_item4:
                // Cleanup is offered only when a size is known and does not start with 0.0, so a
                // size string beginning 0.0 makes the tap do nothing.
                if(fileSize!=null && !fileSize.startsWith("0.0")){
                    showCloseDialog();
                }

                break;
            case R.id.my_account_item5:
                quitLogin();
                break;
        }
    }

    /**
     * 升级
     */
    private void upData() {
        try{
            // If no installed app handles this URI, the start call throws and the catch shows a
            // toast instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent2, 0);
        }catch (Exception e){
            Toast.makeText(this,"您的手机上没有安装应用市场 !", Toast.LENGTH_SHORT).show();
        }
    }

    private void showCloseDialog() {
        new AlertDialog.Builder(this).setMessage("现在的缓存为"+fileSize+", 是否要清理").setTitle("提示")
                .setPositiveButton("清理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String path = ImageUtils.getAlbumFilesDir(SetActivity.this).getPath();
                        DataCleanManager.cleanInternalCache(SetActivity.this,path);
                        // Recomputes fileSize so the label and the next dialog show the size after
                        // cleaning.
                        setCacheText();
                    }
                }).setNegativeButton("取消",null).show();
    }

    /**
     * 退出帐号
     */
    private void quitLogin() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否要退出登录").setPositiveButton("确定",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign-out only writes 0 under UserUtils.ID, then leaves the screen.
                SharedPreferencesUtil.putInt(SetActivity.this, UserUtils.ID, 0);
                onBackPressed();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // The transition is set before finish. The superclass onBackPressed is not called, so
        // finish alone closes the activity.
        overridePendingTransition(R.anim.day_push_right_in01, R.anim.day_push_right_out);
        finish();
    }
}
