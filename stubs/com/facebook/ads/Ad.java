// Stand-in for the Facebook Audience Network ad service, which can't be had here: only the
// members that the app calls.
package com.facebook.ads;

public interface Ad {
}
