package iptv.zdc.com.iptv;

import android.support.v4.app.Fragment;

import com.facebook.ads.AdView;

/**
 * The remove-ads screen. A purchase hides its banner.
 */
public class PurchaseActivity extends Fragment {
    public AdView adView;
}
