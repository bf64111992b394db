/*
 * Builds text in which one substring is clickable. The template is formatted with the plain text
 * and the link text, and the first occurrence of the link text gets the given span. The span's
 * click listener and the view's touch listener both receive the callback. Returns null when the
 * context or view is null or the template is empty, and the view is then left untouched.
 */
package app.briromex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import app.ui.preference.PreferenceUpdateTask;

import span.ApplierHost;

public class SpannableHelper {
    @SuppressLint({"ClickableViewAccessibility"})
    public static CharSequence buildClickableText(Context context, String template, String text, String linkText, TextView textView, ApplierHost applierHost, ValueCallback<TextView> valueCallback) {
        if (context == null || textView == null || TextUtils.isEmpty(template)) {
            return null;
        }
        String format = String.format(template, text, linkText);
        // Example: template "%s %s", text "Read" and link "terms" give "Read terms", with the span
        // on 5 to 10.
        int indexOf = format.indexOf(linkText);
        int length = linkText.length();
        applierHost.clickListener = new PreferenceUpdateTask(valueCallback, textView, 2);
        textView.setOnTouchListener(new SpanTouchListener(textView, indexOf, length, valueCallback));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
        if (length > 0) {
            // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            spannableStringBuilder.setSpan(applierHost, indexOf, length + indexOf, 33);
        }
        return spannableStringBuilder;
    }
}
