/*
 * Renders each work stretch as a row with its own nested list of entries, drawn by
 * WorkDetailChildAdapter.
 */
package com.lorvatix.business.adpter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.WorkRecordDetailProtocol;

import java.util.List;

/**
 * Each row lists one work stretch's entries, as WorkDetailAdapter does.
 */
public class WorkRecordDetailAdapter extends BaseQuickAdapter<WorkRecordDetailProtocol.WorkRecordDetail> {
    public WorkRecordDetailAdapter(List<WorkRecordDetailProtocol.WorkRecordDetail> data) {
        super(R.layout.item_work_record_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkRecordDetailProtocol.WorkRecordDetail item) {
        RecyclerView rvContent = helper.getView(R.id.rvContent);
        // Each bind installs a fresh layout manager and child adapter. The context comes from the
        // nested view and the entries from item, so no Activity is held and no header row is
        // shown.
        rvContent.setLayoutManager(new LinearLayoutManager(rvContent.getContext()));
        rvContent.setAdapter(new WorkDetailChildAdapter(item.getList()));
    }
}
