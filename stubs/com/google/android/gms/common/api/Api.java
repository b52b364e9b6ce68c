/*
 * Stand-in for Google Play services app indexing, which no registry serves. The client only
 * keeps whether it is connected; starting and ending a view action records nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
