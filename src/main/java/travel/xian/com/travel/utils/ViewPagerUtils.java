/*
 * Builds and updates a row of indicator images in a LinearLayout. loadPositionImage replaces the
 * row's children with one ImageView per page, giving the first a highlighted image and the rest a
 * plain one. changePositionImage later gives the child at a position the highlighted image and
 * every other child the plain one. The overloads that take two image ids replace the two default
 * mipmaps.
 */
package travel.xian.com.travel.utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import travel.xian.com.travel.R;

public class ViewPagerUtils {

    public static void loadPositionImage(Context mContext,LinearLayout llPoint,int total){
        // Clearing first keeps repeated calls from stacking images; a total of 0 or less leaves
        // the row empty.
        llPoint.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView iv = new ImageView(mContext);
            // Padding of 10 pixels on each side spaces the images horizontally.
            iv.setPadding(10, 0, 10, 0);
            if (i == 0) {
                iv.setImageResource(R.mipmap.point_bg01);
            } else {
                iv.setImageResource(R.mipmap.point_bg02);
            }
            llPoint.addView(iv);
        }
    }

    public static void loadPositionImage(Context mContext,LinearLayout llPoint,int total,int positionIv,int noPotionIv){
        llPoint.removeAllViews();
        for (int i = 0; i < total; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setPadding(10, 0, 10, 0);
            if (i == 0) {
                iv.setImageResource(positionIv);
            } else {
                iv.setImageResource(noPotionIv);
            }
            llPoint.addView(iv);
        }
    }

    public static void changePositionImage(Context mContext,LinearLayout llPoint,int position){
        // getChildAt returns null for an out-of-range position, so no image is highlighted and
        // nothing throws; e.g. position 5 with 3 children sets all three to the plain image. Every
        // child must be an ImageView, as loadPositionImage creates, or the cast fails.
        ImageView viewA_point = (ImageView) llPoint.getChildAt(position);
        if (viewA_point != null) {
            viewA_point.setImageResource(R.mipmap.point_bg01);
        }
        int childCount = llPoint.getChildCount();
        for (int k = 0; k < childCount; k++) {
            if (k != position) {
                ImageView viewA_point1 = (ImageView) llPoint.getChildAt(k);
                if (viewA_point1 != null) {
                    viewA_point1.setImageResource(R.mipmap.point_bg02);
                }
            }
        }
    }

    /**
     * Same as the default version but with images chosen by the caller, which have to match the
     * pair given to loadPositionImage to keep the row consistent.
     */
    public static void changePositionImage(Context mContext,LinearLayout llPoint,int position,int positionIV,int noPotionIV){
        ImageView viewA_point = (ImageView) llPoint.getChildAt(position);
        if (viewA_point != null) {
            viewA_point.setImageResource(positionIV);
        }
        int childCount = llPoint.getChildCount();
        for (int k = 0; k < childCount; k++) {
            if (k != position) {
                ImageView viewA_point1 = (ImageView) llPoint.getChildAt(k);
                if (viewA_point1 != null) {
                    viewA_point1.setImageResource(noPotionIV);
                }
            }
        }
    }
}
