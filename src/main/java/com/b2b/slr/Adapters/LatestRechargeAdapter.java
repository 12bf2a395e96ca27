/*
 * Binds each LatestRechargeModel in a list shared with the owning fragment to a
 * row_latest_recharge view, with a rupee sign on the amount and an "ID: " prefix on the id. The
 * holder keeps the seven TextViews, so binding does no view lookups.
 */
package com.b2b.slr.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.slr.Model.LatestRechargeModel;
import com.b2b.slr.R;

import java.util.ArrayList;

/**
 * Shows the latest recharges. The list is the fragment's own, so rows it adds appear after a
 * notify.
 */
public class LatestRechargeAdapter extends RecyclerView.Adapter<LatestRechargeAdapter.RechargeViewHolder> {

    /**
     * This is the fragment's own list object, not a copy, so its size drives getItemCount
     * directly.
     */
    private final ArrayList<LatestRechargeModel> recharges;

    public LatestRechargeAdapter(Fragment fragment, ArrayList<LatestRechargeModel> recharges) {
        this.recharges = recharges;
    }

    @NonNull
    @Override
    public RechargeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_latest_recharge, parent, false);
        return new RechargeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RechargeViewHolder holder, int position) {
        LatestRechargeModel recharge = recharges.get(position);
        holder.operator.setText(recharge.getOperator());
        holder.type.setText(recharge.getType());
        holder.mobile.setText(recharge.getMobile());
        // An amount of "100" shows as "₹100"; the value is shown as the model returns it, with no
        // number formatting.
        holder.amount.setText("\u20B9" + recharge.getAmount());
        holder.date.setText(recharge.getDate());
        holder.result.setText(recharge.getResult());
        holder.id.setText("ID: " + recharge.getID());
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    /**
     * Each view is found once per inflated row, and recycled rows reuse these references.
     */
    static class RechargeViewHolder extends RecyclerView.ViewHolder {
        TextView operator, type, mobile, amount, date, result, id;

        RechargeViewHolder(View view) {
            super(view);
            operator = view.findViewById(R.id.lrOperator);
            type = view.findViewById(R.id.lrType);
            mobile = view.findViewById(R.id.lrMobile);
            amount = view.findViewById(R.id.lrAmount);
            date = view.findViewById(R.id.lrDate);
            result = view.findViewById(R.id.lrResult);
            id = view.findViewById(R.id.lrId);
        }
    }
}
