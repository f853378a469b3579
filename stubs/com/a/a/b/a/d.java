// Adapter under the shortened name ApplicationController calls, handing on to the served Universal Image Loader:
// the scale type, by the name of the loader's own.
package com.a.a.b.a;

public enum d {
    EXACTLY
}
