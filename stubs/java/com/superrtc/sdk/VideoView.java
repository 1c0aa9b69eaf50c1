// Stand-in for the SuperRTC video view of the Hyphenate SDK; only its scale-mode type is used
// (by EMCallSurfaceView.setScaleMode). No video is rendered here.
package com.superrtc.sdk;

public class VideoView {

    public enum EMCallViewScaleMode {
        /**
         * Only AspectFill exists here; the SDK's enum also has EMCallViewScaleModeAspectFit.
         */
        EMCallViewScaleModeAspectFill
    }
}
