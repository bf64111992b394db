// Stand-in for the host OS's com.oplus.os.OplusBuild (the vendor OS version). On a host without the
// vendor OS there is no vendor version, so it reports 0 (every "at least version N" check is false).
package com.oplus.os;

public final class OplusBuild {

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return 0;
    }
}
