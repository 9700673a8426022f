// Stand-in for bm PhotoView: an ImageView whose long press, once handled, never also delivers the tap; no zoom.
package com.bm.library;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    /** Zoom is not provided; the call is accepted. */
    public void enable() {
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        if (listener == null) {
            super.setOnLongClickListener(null);
            return;
        }
        // The long click always consumes the press, so the tap that follows on release is not delivered.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongClick(v);
                return true;
            }
        });
    }
}
