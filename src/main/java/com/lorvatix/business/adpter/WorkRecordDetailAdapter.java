package com.lorvatix.business.adpter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvatix.business.R;
import com.lorvatix.business.protocol.WorkRecordDetailProtocol;

import java.util.List;

/**
 * Binds nothing; rows show only what the item_work_record_detail layout holds by default.
 */
public class WorkRecordDetailAdapter extends BaseQuickAdapter<WorkRecordDetailProtocol.WorkRecordDetail> {
    public WorkRecordDetailAdapter(List<WorkRecordDetailProtocol.WorkRecordDetail> data) {
        super(R.layout.item_work_record_detail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkRecordDetailProtocol.WorkRecordDetail item) {

    }
}
