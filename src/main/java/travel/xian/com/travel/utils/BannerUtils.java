/*
 * Sends a tapped banner or attraction record to the matching screen, choosing the target activity
 * from the record's integer category and passing its identifiers as intent extras. Categories 1 to
 * 6 open AttractionsActivity with "typeid" and "detailid", and 7 opens RaidersContentActivity with
 * "detailid" only. For banners, 8 hands off to openWebView, and any other value does nothing.
 * Every launch is followed by the same slide-left transition.
 */
package travel.xian.com.travel.utils;

import android.app.Activity;
import android.content.Intent;

import travel.xian.com.travel.R;
import travel.xian.com.travel.bean.AttractionsBase;
import travel.xian.com.travel.bean.BannerBen;
import travel.xian.com.travel.ui.attractions.AttractionsActivity;
import travel.xian.com.travel.ui.ui.raiders.RaidersContentActivity;

public class BannerUtils {

    /**
     * 跳转
     */
    public static void jumpBanner(Activity mActivity, BannerBen ben){
        // A null banner returns at once without starting anything.
        if(ben == null) return;
        // Category 1 and categories 2 to 6 build identical intents, so all six reach
        // AttractionsActivity with the category itself as typeid; e.g. category 4 with detailId 12
        // sends typeid 4 and detailid 12.
        switch (ben.getCategory()) {
            case 1:
                Intent intent = new Intent(mActivity, AttractionsActivity.class);
                intent.putExtra("typeid", ben.getCategory());
                intent.putExtra("detailid", ben.getDetailId());
                mActivity.startActivity(intent);
                // overridePendingTransition has to follow startActivity directly to apply to this
                // launch.
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Intent intent1 = new Intent(mActivity, AttractionsActivity.class);
                intent1.putExtra("typeid", ben.getCategory());
                intent1.putExtra("detailid", ben.getDetailId());
                mActivity.startActivity(intent1);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            // Category 7 sends no typeid, only the detail id.
            case 7:
                Intent intent2 = new Intent(mActivity, RaidersContentActivity.class);
                intent2.putExtra("detailid", ben.getDetailId());
                mActivity.startActivity(intent2);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            // Category 8 may start nothing, since openWebView has its own conditions.
            case 8:
                openWebView(mActivity,ben);
                break;
            default:
                break;
        }
    }

    /**
     * Routes an AttractionsBase by its typeId and id in the same way as the banner version, but
     * has no category 8 case, so no web page opens from here.
     */
    public static void jumpBanner(Activity mActivity, AttractionsBase ben){
        if(ben == null) return;
        switch (ben.getTypeId()) {
            case 1:
                Intent intent = new Intent(mActivity, AttractionsActivity.class);
                intent.putExtra("typeid", ben.getTypeId());
                intent.putExtra("detailid", ben.getId());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Intent intent1 = new Intent(mActivity, AttractionsActivity.class);
                intent1.putExtra("typeid", ben.getTypeId());
                intent1.putExtra("detailid", ben.getId());
                mActivity.startActivity(intent1);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            case 7:
                Intent intent2 = new Intent(mActivity, RaidersContentActivity.class);
                intent2.putExtra("detailid", ben.getId());
                mActivity.startActivity(intent2);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the link only when detailId is 0 and the link is non-empty; e.g. detailId 0 with a
     * link opens WebViewActivity, while detailId 5 with the same link does nothing. ben must be
     * non-null, because getDetailId is called before any check.
     */
    public static void openWebView(Activity mActivity,BannerBen ben){
        // The null test comes before length(), so an absent link short-circuits instead of
        // throwing.
        if(ben.getDetailId() == 0 && ben.getLink() != null && ben.getLink().length() > 0) {
            Intent intent2 = new Intent(mActivity, WebViewActivity.class);
            intent2.putExtra("url_str", ben.getLink());
            mActivity.startActivity(intent2);
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.day_push_left_out);
        }
    }
}
