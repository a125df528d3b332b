/*
 * Callback for a fragment to hand a Uri to its host, with two fixed URI strings named for showing
 * and hiding progress.
 */
package travel.xian.com.travel.utils;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public final static String PROGRESS_SHOW = "content://com.yiqi.calendar.ui.memo/showProgress";
    public final static String PROGRESS_HIDE = "content://com.yiqi.calendar.ui.memo/hideProgress";
    public void onFragmentInteraction(Uri uri);
}
