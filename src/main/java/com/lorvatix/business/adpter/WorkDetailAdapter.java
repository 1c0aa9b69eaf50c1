/*
 * Lists the work stretches of one day, each row holding a nested list of its entries drawn by
 * WorkDetailChildAdapter. Only the first row also shows a header with the day and the total work
 * time. Both come from the constructor and stay fixed for the adapter's life.
 */
package com.lorvatix.business.adpter;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvivex.library.utils.TimeUtils;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.WorkRecordDetailProtocol;

import java.util.List;

public class WorkDetailAdapter extends BaseQuickAdapter<WorkRecordDetailProtocol.WorkRecordDetail> {
    private Activity context;
    private String mDate;
    private Long mWorkHour;

    public WorkDetailAdapter(Activity context, List<WorkRecordDetailProtocol.WorkRecordDetail> data, String date, Long workHour) {
        super(R.layout.item_work_detail, data);
        this.context = context;
        this.mData = data;
        this.mDate = date;
        this.mWorkHour = workHour;
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkRecordDetailProtocol.WorkRecordDetail item) {
        ((RecyclerView) helper.getView(R.id.rvContent)).setLayoutManager(new LinearLayoutManager(context));
        // The nested list is taken from mData at the row's adapter position rather than from item.
        // It is skipped when mData is empty.
        if (!mData.isEmpty()) {
            ((RecyclerView) helper.getView(R.id.rvContent)).setAdapter(new WorkDetailChildAdapter(mData.get(helper.getAdapterPosition()).getList()));
        }
        if (helper.getAdapterPosition() == 0) {
            helper.setVisible(R.id.llTime,true);
            helper.setText(R.id.tvTime,mDate);
            helper.setText(R.id.tvWorkTime, TimeUtils.formatMsToHMS(mWorkHour));
        } else {
            // Recycled views may come from row 0, so other rows must hide the header explicitly.
            helper.setVisible(R.id.llTime,false);
        }
    }
}
