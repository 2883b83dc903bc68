package iptv.zdc.com.iptv;

/**
 * What a list does when the button that SwipeController reveals behind a row is tapped.
 */
public abstract class SwipeControllerActions {

    public abstract void onRightClicked(int position);
}
