/*
 * Lists one work record per day with its length and date. Tapping the detail link opens
 * WorkDetailActivity for that day.
 */
package com.lorvatix.business.adpter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvivex.library.utils.TimeUtils;
import com.lorvatix.business.R;
import com.lorvatix.business.module.live.WorkDetailActivity;
import com.lorvatix.business.protocol.WorkRecordListProtocol;

import java.util.List;

public class WorkRecordAdapter extends BaseQuickAdapter<WorkRecordListProtocol> {
    private Activity context;

    public WorkRecordAdapter(Activity context, List<WorkRecordListProtocol> data) {
        super(R.layout.item_work_record, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkRecordListProtocol item) {
        // The raw time length goes through Long.valueOf before TimeUtils.formatMsToHMS formats it.
        helper.setText(R.id.tvLength, TimeUtils.formatMsToHMS(Long.valueOf(item.getTimeLength())));
        helper.setText(R.id.tvDate, item.getCreateDate());
        // The listener is replaced on every bind, so a recycled row opens the record it now shows.
        // It passes the same date and length the row displays.
        helper.getView(R.id.tvDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkDetailActivity.start(context, item.getCreateDate(),item.getTimeLength());
            }
        });
    }
}
