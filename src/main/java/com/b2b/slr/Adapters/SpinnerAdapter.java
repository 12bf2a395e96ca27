package com.b2b.slr.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.b2b.slr.Model.ServiceProviderModel;

import java.util.ArrayList;

/**
 * Operator spinner adapter: each row shows the provider's name (ServiceProviderModel.toString) in
 * the given TextView of the given row layout. The list passed in is used as is, not copied.
 */
public class SpinnerAdapter extends ArrayAdapter<ServiceProviderModel> {

    public SpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<ServiceProviderModel> providers) {
        super(context, resource, textViewResourceId, providers);
    }
}
