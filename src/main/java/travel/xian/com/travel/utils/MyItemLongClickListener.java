/*
 * Callback for item long presses, carrying the pressed view and its position.
 */
package travel.xian.com.travel.utils;

import android.view.View;

public interface MyItemLongClickListener {

    void onItemLongClick(View view, int postion);
}
