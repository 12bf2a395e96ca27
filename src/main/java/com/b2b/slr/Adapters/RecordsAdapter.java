package com.b2b.slr.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.b2b.slr.Model.MTRecordsModel;

import java.util.ArrayList;

/**
 * Beneficiary spinner adapter: each row shows the beneficiary's name (MTRecordsModel.toString) in
 * the given TextView of the given row layout. The list passed in is used as is, not copied.
 */
public class RecordsAdapter extends ArrayAdapter<MTRecordsModel> {

    public RecordsAdapter(Context context, int resource, int textViewResourceId, ArrayList<MTRecordsModel> records) {
        super(context, resource, textViewResourceId, records);
    }
}
