// Stand-in for the ad service's AdView: the ad service is not served here. No ad ever loads.
package com.google.android.gms.ads;

public class AdView {
}
