/* Stand-in for the Google Mobile Ads SDK, not the real library: see README.md. */
package com.google.ads.mediation.admob

/** The AdMob network's adapter; requests carry its extras ("npa", "rdp") under this class. */
class AdMobAdapter
