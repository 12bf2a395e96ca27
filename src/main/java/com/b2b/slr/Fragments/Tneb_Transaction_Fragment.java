package com.b2b.slr.Fragments;

/**
 * Page 1 of EBTabFragment. It is the latest transactions list as is.
 */
public class Tneb_Transaction_Fragment extends LatestRechargeFragment {
}
