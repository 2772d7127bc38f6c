// Stand-in for the AdMob ads library: an ad request, which asks for nothing.
package com.google.ads;

public class AdRequest {
}
