package com.b2b.slr.Fragments;

/**
 * Page 1 of MoneyTabFragment. It is the transaction list as is.
 */
public class FragmentMoneyLastTransactions extends TransactionStatusFragment {
}
