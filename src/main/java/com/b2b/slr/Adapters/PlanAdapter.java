/*
 * Binds each PlanModel from a list shared with the owning fragment to a row_plan view, showing
 * amount, validity, talktime and description with rupee and label prefixes. The adapter has no
 * click handling of its own.
 */
package com.b2b.slr.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.slr.Model.PlanModel;
import com.b2b.slr.R;

import java.util.ArrayList;

/**
 * Shows recharge plans. The list is the fragment's own, so rows it adds appear after a notify.
 * Taps are handled by the fragment's touch listener.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    /**
     * This is the fragment's own list, kept by reference, so additions need a notify before they
     * appear.
     */
    private final ArrayList<PlanModel> planModels;

    public PlanAdapter(Fragment fragment, ArrayList<PlanModel> planModels) {
        this.planModels = planModels;
    }

    @NonNull
    @Override
    public PlanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanViewHolder holder, int position) {
        PlanModel plan = planModels.get(position);
        // An amount of "199" and a talktime of "150" show as "₹199" and "Talktime: ₹150".
        holder.amount.setText("\u20B9" + plan.getAmount());
        holder.validity.setText("Validity: " + plan.getValidity());
        holder.talktime.setText("Talktime: \u20B9" + plan.getTalktime());
        holder.description.setText(plan.getDescription());
    }

    @Override
    public int getItemCount() {
        return planModels.size();
    }

    static class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView amount, validity, talktime, description;

        /**
         * Each row's four TextViews are found once here and reused when the row is recycled.
         */
        PlanViewHolder(View view) {
            super(view);
            amount = view.findViewById(R.id.planAmount);
            validity = view.findViewById(R.id.planValidity);
            talktime = view.findViewById(R.id.planTalktime);
            description = view.findViewById(R.id.planDescription);
        }
    }
}
