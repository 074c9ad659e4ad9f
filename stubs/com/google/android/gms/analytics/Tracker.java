// Stand-in for Google Analytics' Tracker, which no registry here serves. MakeItRain only declares
// a map of it.
package com.google.android.gms.analytics;

public class Tracker {
}
