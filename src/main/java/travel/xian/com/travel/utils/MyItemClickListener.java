/*
 * Callback for item taps carrying the view, its position and an integer type.
 */
package travel.xian.com.travel.utils;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view, int postion,int type);
}
