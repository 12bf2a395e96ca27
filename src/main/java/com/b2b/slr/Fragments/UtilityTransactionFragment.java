package com.b2b.slr.Fragments;

/**
 * Page 1 of UtilityTabFragment. It is the transaction list as is.
 */
public class UtilityTransactionFragment extends TransactionStatusFragment {
}
