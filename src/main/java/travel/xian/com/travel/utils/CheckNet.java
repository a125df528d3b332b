/*
 * Provides two network helpers: a connectivity check and a dialog that offers to open the system
 * wireless settings.
 */
package travel.xian.com.travel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class CheckNet {

    public static boolean isNetworkConnected(Context context) {
        // A null context gives false instead of throwing. The device counts as online only when an
        // active network exists and reports that it is connected.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 提示打开网络设置
     */
    public static void showOpenNetwork(final Context context) {
        // The context must be able to show a dialog window. The cancel button has no listener and
        // simply dismisses the dialog.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("没有可用的网络连接，是否打开网络设置？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
