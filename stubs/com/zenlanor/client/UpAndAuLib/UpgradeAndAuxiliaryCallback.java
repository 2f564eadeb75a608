// Stand-in for the maker's update library (UpAndAuLib): the answer of a version check.
package com.zenlanor.client.UpAndAuLib;

import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;

/** Called off the UI thread; a null response means the check failed. */
public interface UpgradeAndAuxiliaryCallback {
    void onCallback(ULibResponse response);
}
