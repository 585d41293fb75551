// Replacement for LikeButton (com.like): an image that toggles liked / unliked on each tap and
// tells its OnLikeListener. Liked is a red dot, unliked a grey one.
package com.like;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setLiked(!liked);
            if (onLikeListener != null) {
                if (liked) {
                    onLikeListener.liked(this);
                } else {
                    onLikeListener.unLiked(this);
                }
            }
        });
        // Always starts unliked; the library's liked layout attribute is ignored here.
        setLiked(false);
    }

    /** Shows the state without telling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(liked ? 0xFFE53935 : 0xFFBDBDBD);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        setImageDrawable(dot);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }
}
