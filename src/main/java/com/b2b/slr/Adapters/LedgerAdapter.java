/*
 * Binds each LedgerReportModel from a list shared with the owning fragment to a row_ledger view,
 * labelling credit, debit and balance with rupee amounts and the id with "ID: ". The holder keeps
 * the seven TextViews, so recycled rows skip view lookups.
 */
package com.b2b.slr.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.b2b.slr.Model.LedgerReportModel;
import com.b2b.slr.R;

import java.util.ArrayList;

/**
 * Shows ledger entries. The list is the fragment's own, so rows it adds appear after a notify.
 */
public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.LedgerViewHolder> {

    /**
     * The list is held by reference, so the fragment's adds and clears appear once it notifies the
     * adapter.
     */
    private final ArrayList<LedgerReportModel> entries;

    public LedgerAdapter(Fragment fragment, ArrayList<LedgerReportModel> entries) {
        this.entries = entries;
    }

    @NonNull
    @Override
    public LedgerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ledger, parent, false);
        return new LedgerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LedgerViewHolder holder, int position) {
        LedgerReportModel entry = entries.get(position);
        holder.date.setText(entry.getDate());
        holder.type.setText(entry.getType());
        holder.comment.setText(entry.getComment());
        // Values are shown as the model returns them; a credit of "250" reads "Credit: ₹250".
        holder.credit.setText("Credit: \u20B9" + entry.getCredit());
        holder.debit.setText("Debit: \u20B9" + entry.getDebit());
        holder.balance.setText("Balance: \u20B9" + entry.getBalance());
        holder.id.setText("ID: " + entry.getID());
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return entries.size();
    }

    static class LedgerViewHolder extends RecyclerView.ViewHolder {
        TextView date, type, comment, credit, debit, balance, id;

        LedgerViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.ledgerDate);
            type = view.findViewById(R.id.ledgerType);
            comment = view.findViewById(R.id.ledgerComment);
            credit = view.findViewById(R.id.ledgerCredit);
            debit = view.findViewById(R.id.ledgerDebit);
            balance = view.findViewById(R.id.ledgerBalance);
            id = view.findViewById(R.id.ledgerId);
        }
    }
}
