/* Stand-in for the Cauly ad SDK's rich-media (MRAID/ORMMA) bridge (not served): tells the ad page of the view's state. */
package com.fsn.cauly.blackdragoncore.controls;

import org.json.JSONObject;

public class MraidBridge {
    private final BDMRAView view;

    MraidBridge(BDMRAView view) {
        this.view = view;
    }

    public void loadingCompleted() {
        view.a("mraid.setState('default');mraid.fireReadyEvent();");
    }

    public boolean initializeView(String placementType) {
        view.getSettings().setJavaScriptEnabled(true);
        view.a("mraid.setPlacementType(" + JSONObject.quote(placementType) + ");");
        return true;
    }

    public void fireErrorEvent(String message, String action) {
        view.a("mraid.fireErrorEvent(" + JSONObject.quote(message) + "," + JSONObject.quote(action) + ");");
    }

    public void confirmExpand() {
        view.a("mraid.setState('expanded');");
    }

    public void confirmResize() {
        view.a("mraid.setState('resized');");
    }
}
