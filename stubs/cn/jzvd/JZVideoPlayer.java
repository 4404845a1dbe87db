// Stand-in for the player's version 6 base class: it hands on to Jzvd of jiaozivideoplayer 7.0.5,
// whose static backPress and releaseAllVideos the app calls through this name.
package cn.jzvd;

import android.content.Context;

public abstract class JZVideoPlayer extends Jzvd {
    public JZVideoPlayer(Context context) {
        super(context);
    }
}
