/*
 * Binds each LatestRechargeModel from a list shared with the owning fragment to a
 * row_transaction_status view, adding ticket and reference lines to the basic recharge fields. The
 * show string, fixed at construction, decides for every row whether the retailer block is visible.
 * The holder keeps all the views, so binding does no view lookups.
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

import java.util.List;

/**
 * Shows transactions. The list is the fragment's own, so rows it adds appear after a notify.
 * With show equal to "show", each row also shows the retailer's name, mobile and balance.
 */
public class TransactionStatusAdapter extends RecyclerView.Adapter<TransactionStatusAdapter.StatusViewHolder> {

    private final List<LatestRechargeModel> transactions;
    /**
     * Only the exact string "show" reveals the retailer block; null or any other value hides it.
     */
    private final String show;

    public TransactionStatusAdapter(Fragment fragment, List<LatestRechargeModel> transactions, String show) {
        this.transactions = transactions;
        this.show = show;
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction_status, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        LatestRechargeModel transaction = transactions.get(position);
        holder.operator.setText(transaction.getOperator());
        holder.type.setText(transaction.getType());
        holder.mobile.setText(transaction.getMobile());
        holder.amount.setText("\u20B9" + transaction.getAmount());
        holder.date.setText(transaction.getDate());
        holder.result.setText(transaction.getResult());
        holder.id.setText("ID: " + transaction.getID());
        // Ticket and auth code get text labels; an amount of "50" reads "₹50".
        holder.ticket.setText("Ticket: " + transaction.getTicket());
        holder.authCode.setText("Ref: " + transaction.getAuthCode());
        // Comparing from the literal side means a null show does not throw.
        if ("show".equals(show)) {
            holder.retailer.setVisibility(View.VISIBLE);
            holder.retName.setText(transaction.getRetName());
            holder.retMobile.setText(transaction.getRetMobile());
            holder.curBal.setText("Bal: \u20B9" + transaction.getCurBal());
        } else {
            // Visibility is set on every bind, so each row, whether new or recycled, always
            // matches show.
            holder.retailer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class StatusViewHolder extends RecyclerView.ViewHolder {
        TextView operator, type, mobile, amount, date, result, id, ticket, authCode, retName, retMobile, curBal;
        /**
         * retailer is the container shown or hidden as a whole; its three TextViews are filled
         * only when it is shown.
         */
        View retailer;

        StatusViewHolder(View view) {
            super(view);
            operator = view.findViewById(R.id.tsOperator);
            type = view.findViewById(R.id.tsType);
            mobile = view.findViewById(R.id.tsMobile);
            amount = view.findViewById(R.id.tsAmount);
            date = view.findViewById(R.id.tsDate);
            result = view.findViewById(R.id.tsResult);
            id = view.findViewById(R.id.tsId);
            ticket = view.findViewById(R.id.tsTicket);
            authCode = view.findViewById(R.id.tsAuthCode);
            retailer = view.findViewById(R.id.tsRetailer);
            retName = view.findViewById(R.id.tsRetName);
            retMobile = view.findViewById(R.id.tsRetMobile);
            curBal = view.findViewById(R.id.tsCurBal);
        }
    }
}
