/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
 * what load reports when it has no ad, which is always.
 */
package com.google.android.gms.ads;

public class LoadAdError {
}
