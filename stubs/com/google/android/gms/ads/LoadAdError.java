// Stand-in for Google Mobile Ads' LoadAdError: why an ad failed to load (never made: nothing fails here).
package com.google.android.gms.ads;

public class LoadAdError
{
}
