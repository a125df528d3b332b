/*
 * Uses the default paged setup: the standard row layout with one footer row after the last entry.
 */
package travel.xian.com.travel.adapter;

import android.content.Context;

import java.util.List;

import travel.xian.com.travel.bean.EatLive;

/**
 * 吃住和搜索结果的分页列表，行与 PerformItemAdapter 相同
 */
public class BlankAdapter extends PerformItemAdapter {

    public BlankAdapter(Context context, List<EatLive> list) {
        super(context, list);
    }
}
