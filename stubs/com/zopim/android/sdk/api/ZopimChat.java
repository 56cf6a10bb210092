// Stand-in for the Zopim chat SDK (com.zopim.android:sdk), which no reachable registry serves.
// There is no chat service here: the visitor's details are kept for ZopimChatActivity, which
// says that chat is unavailable.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChat {
    private static volatile VisitorInfo visitorInfo;

    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** Stand-in only (not in the real SDK): the details last given to setVisitorInfo, or null. */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
