/*
 * Stand-in de Google Play services (com.google.android.gms), que no sirve ningun registro:
 * solo lo que llama la app.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
