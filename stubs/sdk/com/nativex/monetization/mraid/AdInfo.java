package com.nativex.monetization.mraid;

import com.nativex.monetization.enums.NativeXAdPlacement;

/**
 * Stand-in for NativeX's ad info, which no registry serves: the placement the ad is for.
 */
public class AdInfo {

    private final NativeXAdPlacement placement;

    public AdInfo(NativeXAdPlacement placement) {
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "AdInfo " + placement;
    }
}
