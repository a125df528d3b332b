/*
 * Stores and reads user profile fields in the SharedPreferencesUtil file under the key names
 * declared here, and opens the login screen. Saving writes all fields of a record in one Editor
 * commit. Login state comes from the stored id alone, so isLanded turns true once a UserBen with a
 * positive id has been saved. showUserAvatar combines the stored avatar and gender to pick an
 * image source for ImageLoader.
 */
package travel.xian.com.travel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.UserBen;
import travel.xian.com.travel.bean.UserBen1;
import travel.xian.com.travel.ui.my.LoginActivity;

public class UserUtils {
    public static String NICK_NAME = "nickName";
    public final static String OPEN_ID = "openId";
    public static String HEAD_PORTRAIT = "headPortrait";
    public static String GENDER = "gender";
    public static String PROVINCE = "province";
    public static String CITY = "city";
    public static String MOBILE_COUNTRY = "mobileCountry";
    public final static String PHONE = "phone";
    public static String ID = "id";
    public final static String CATEGORY = "category";

    /**
     * Writes nine fields from a UserBen in one commit, including the id that isLanded checks.
     * Category is not written here, so getUserBan reads whatever else stored it, or 0.
     */
    public static void sarvUserInfo(Context mContext,UserBen bean){
        SharedPreferencesUtil.getDefaultSharedPreferences(mContext).edit()
                .putInt(ID,bean.getId())
                .putInt(GENDER,bean.getGender())
                .putString(NICK_NAME,bean.getNickName())
                .putString(PROVINCE,bean.getProvince())
                .putString(CITY,bean.getCity())
                .putString(HEAD_PORTRAIT,bean.getHeadPortrait())
                .putString(MOBILE_COUNTRY,bean.getMobileCountry())
                .putString(PHONE,bean.getPhone())
                .putString(OPEN_ID,bean.getOpenId())
                .commit();
    }

    /**
     * Updates only gender, nickname and avatar and leaves id untouched; e.g. calling it on an
     * empty store still leaves isLanded false.
     */
    public static void sarvUserInfo(Context mContext,UserBen1 bean){
        SharedPreferencesUtil.getDefaultSharedPreferences(mContext).edit()
                .putInt(GENDER,bean.getGender())
                .putString(NICK_NAME,bean.getNickName())
                .putString(HEAD_PORTRAIT,bean.getHeadPortrait())
                .commit();
    }

    /**
     * Builds a UserBen from five stored values, with "" or 0 for missing ones; id, phone,
     * province, city and mobile country are not read back.
     */
    public static UserBen getUserBan(Context mcontext){
        UserBen userBean = new UserBen();
        SharedPreferences userInfo = SharedPreferencesUtil.getDefaultSharedPreferences(mcontext);
        userBean.setOpenId(userInfo.getString(UserUtils.OPEN_ID,""));
        userBean.setCategory(userInfo.getInt(UserUtils.CATEGORY,0));
        userBean.setNickName(userInfo.getString(UserUtils.NICK_NAME,""));
        userBean.setHeadPortrait(userInfo.getString(UserUtils.HEAD_PORTRAIT,""));
        userBean.setGender(userInfo.getInt(UserUtils.GENDER,0));
        return userBean;
    }

    public static boolean isLanded(Context mContext){
        // Any id of 0 or less, including the 0 returned for a missing key, gives false.
        return SharedPreferencesUtil.getInt(mContext, UserUtils.ID)>0?true:false;
    }

    /**
     * Passes open_type to LoginActivity as an extra; the one-argument overload sends none.
     */
    public static void startLongin(Activity mActivity,int open_type){
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("open_type", open_type);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
    }

    public static void startLongin(Activity mActivity){
        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
    }

    /**
     * Returns null when no avatar was saved, which showUserAvatar handles like an empty string.
     */
    public static String getUserAvatar(Context mContext){
        return SharedPreferencesUtil.getString(mContext, UserUtils.HEAD_PORTRAIT);
    }

    /**
     * Returns 0 when no gender was stored.
     */
    public static int getUserSex(Context mContext){
        return SharedPreferencesUtil.getInt(mContext, UserUtils.GENDER);
    }

    /**
     * Shows the stored avatar. A relative path gets the server_url setting prepended so ImageLoader
     * gets a full URL; values starting with "http" (including https) are used as they are. With no
     * avatar set, the default drawable is chosen by stored sex: 1 gives one image and any other
     * value gives the other.
     */
    public static void showUserAvatar(Context mContext, ImageView view){
        String avatar = getUserAvatar(mContext);
        if(avatar!=null&&!"".equals(avatar)) {
            if (!avatar.startsWith("http")) {
                // E.g. a stored "/img/a.jpg" becomes the server_url string followed directly by
                // that path, with no separator added between them.
                avatar = mContext.getString(R.string.server_url) + avatar;
            }
        }else if (getUserSex(mContext) == 1) {
            avatar = "drawable://" + R.mipmap.head_boy;
        } else {
            avatar = "drawable://" + R.mipmap.head_girl;
        }
        ImageLoader.getInstance().displayImage(avatar, view);
    }
}
