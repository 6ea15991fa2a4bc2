// Stand-in for CircularProgressBar (the circularprogressbar library, called here partly under
// obfuscated names), which no package registry serves: a plain ProgressBar whose indeterminate
// drawable is a circularprogressbar.a spinning arc.
package circularprogressbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CircularProgressBar extends android.widget.ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // No XML attributes are read here, unlike the library's bar, which takes its colour, width
        // and speed from them.
        setIndeterminateDrawable(new a(context.getResources().getDisplayMetrics().density * 3f));
        setIndeterminate(true);
    }

    /** Stops the spinning arc (progressiveStop). */
    public void a() {
        Drawable drawable = getIndeterminateDrawable();
        if (drawable instanceof a) {
            ((a) drawable).stop();
        }
    }
}
