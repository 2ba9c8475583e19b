/* Stand-in for Play services' Api: only names an API (sign-in, location) that a GoogleApiClient is built with. */
package com.google.android.gms.common.api;

public final class Api<O> {
}
