// Stand-in for the player's version 6 standard view: it hands on to JzvdStd of jiaozivideoplayer 7.0.5.
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JZVideoPlayerStandard extends JzvdStd {
    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Version 6's form: the first of objects is the title. */
    public void setUp(String url, int screen, Object... objects) {
        setUp(url, (String) objects[0], screen);
    }
}
