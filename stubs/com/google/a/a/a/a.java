// Stand-in for the AdMob mediation adapter that com.google.a.a.a.b and c hold.
package com.google.a.a.a;

/**
 * The adapter object that the ad-event relays b and c are given; they keep it and use nothing of it.
 */
public final class a
{
}
