/*
 * Stand-in for the old AdMob ad request, an ad service that no registry serves and that is not
 * rebuilt here. It carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
