/*
 * BaseQuickAdapter over RingList items that writes each item's ring name into the text1 view and
 * takes part in load-more paging through LoadMoreModule.
 */
package com.lanrerix.ring.adapter;

import com.lanrerix.ring.R;
import com.lanrerix.ring.bombtable.RingList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public  class ToadyNewRingListAdapter extends BaseQuickAdapter<RingList, BaseViewHolder> implements LoadMoreModule {
    @Override
    protected void convert(BaseViewHolder helper, final RingList item) {
        helper.setText(R.id.text1, item.getRingName());
    }

    protected ToadyNewRingListAdapter() {
        super(0);
    }
}
