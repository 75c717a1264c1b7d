// Stand-in for html-textview's HtmlHttpImageGetter: remote images are not fetched here (no network),
// each <img> gets a plain grey square two lines high in its place.
package org.sufficientlysecure.htmltextview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private final TextView textView;

    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The source is ignored; html-textview downloads the image.
        Drawable placeholder = new ColorDrawable(Color.LTGRAY);
        int size = 2 * textView.getLineHeight();
        placeholder.setBounds(0, 0, size, size);
        return placeholder;
    }
}
