// Stand-in for the mobile ads SDK (not served here): an empty initialisation status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
