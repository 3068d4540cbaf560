/*
 * Turns article or question text carrying TPO markup tags into a SpannableString for one target
 * id. getSpanString walks every tag match. Tags for other ids are dropped, paragraph and square
 * tags for the target become the ▶ and ■ markers, and bold and highlight tags are queued. A second
 * pass turns each queued open/close pair into a span range while stripping the tags, then applies
 * the ranges to the cleaned text. The result and the position of the target's first tag are stored
 * on the returned instance through its setters.
 */
package com.alsatia.toefl.ui.reading;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import com.alsatia.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleSpanParser {
    // TPO文章标记格式：[(b:|/b:|h:|/h:|p:|/p:|s:|/s:)TPO-[a-zA-Z0-9]{7}]
    public static final String SPECIAL_PARAGRAPH = "▶";
    public static final String SPECIAL_SQUARE = "■";
    public static final String TAG_REGEX = "\\[(b:|/b:|h:|/h:|p:|/p:|s:|/s:)TPO-[a-zA-Z0-9]{7}\\]";

    public int getFirstSpanIndex() {
        return mFirstSpanIndex;
    }

    public void setFirstSpanIndex(int firstSpanIndex) {
        mFirstSpanIndex = firstSpanIndex;
    }

    /**
     * Position of the first target tag, counted in the text after earlier unrelated tags were
     * removed and earlier paragraph or square tags replaced; 0 when no target tag was found.
     */
    private int mFirstSpanIndex;

    public SpannableString getSpannableString() {
        return mSpannableString;
    }

    public void setSpannableString(SpannableString spannableString) {
        mSpannableString = spannableString;
    }

    private SpannableString mSpannableString;

    public static ArticleSpanParser getSpanString(String content, String targetId) {
        ArticleSpanParser parser = new ArticleSpanParser();
        int firstSpanIndex = 0;

        Pattern pattern = Pattern.compile(TAG_REGEX);
        // The matcher scans the original string, so reassigning content below does not disturb
        // iteration; each find still returns the next tag of the input.
        Matcher m = pattern.matcher(content);
        List<String> signList = new ArrayList<>();

        while(m.find()) {
            String tag = m.group(0);
            LogUtil.d(tag);

            // 过滤本句无关的标记
            if(tag.contains(targetId)) {
                // 获得本句第一个Span的位置
                if(firstSpanIndex == 0) {
                    // 0 doubles as the not-yet-set marker; indexOf searches the partly rewritten
                    // content, not the original input.
                    firstSpanIndex = content.indexOf(tag);
                }
                // Both the opening and the closing paragraph tag contain "p:", so both become ▶,
                // and replace changes every copy of the tag at once.
                if(tag.contains("p:")) {
                    content = content.replace(tag, SPECIAL_PARAGRAPH);
                } else if(tag.contains("s:")) {
                    content = content.replace(tag, SPECIAL_SQUARE);
                } else {
                    // Only bold and highlight tags of the target reach signList, in order of
                    // appearance.
                    signList.add(tag);
                }
            } else {
                // 移除无关的标记
                content = content.replace(tag, "");
            }
        }

        List<SpanIndex> spanIndexes = new ArrayList<>();
        SpanIndex lastHighlight = new SpanIndex();
        SpanIndex lastBold = new SpanIndex();

        // 移除所有标签
        for(String sign : signList) {
            // An opening tag is recognised by its leading "[" because the closing form "[/h:" also
            // contains "h:". Every earlier entry has already been stripped and unrelated tags are
            // gone, so indexOf here yields the position in the final text.
            if(sign.contains("[h:")) {
                lastHighlight = new SpanIndex();
                lastHighlight.start = content.indexOf(sign);
            } else if(sign.contains("h:")) {
                lastHighlight.end = content.indexOf(sign);
                BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.parseColor("#E6E6E6"));
                spanIndexes.add(new SpanIndex(lastHighlight.start, lastHighlight.end, highlightSpan));
            } else if(sign.contains("[b:")) {
                lastBold = new SpanIndex();
                lastBold.start = content.indexOf(sign);
            } else if(sign.contains("b:")) {
                lastBold.end = content.indexOf(sign);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                spanIndexes.add(new SpanIndex(lastBold.start, lastBold.end, boldSpan));
            }
            // The tag being handled is the first tag left in content, so removing the first regex
            // match removes exactly it and keeps later indexOf results aligned with the final
            // text. Example: "[b:TPO-ABC1234]Hi[/b:TPO-ABC1234] there" with target ABC1234 gives
            // start 0, then end 2 after the first strip, and a bold span over "Hi" in "Hi there".
            content = content.replaceFirst(TAG_REGEX, "");
        }

        parser.setSpannableString(new SpannableString(content));

        int len = content.length();

        for(SpanIndex spans : spanIndexes) {
            // Empty or inverted ranges and ones starting past the text are skipped, and an end
            // past the text is clamped, so setSpan never gets an out-of-range index.
            if(spans.start >= spans.end || spans.start >= len) {
                continue;
            }
            if(spans.end > len) {
                spans.end = len;
            }
            parser.getSpannableString().setSpan(spans.span, spans.start, spans.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        parser.setFirstSpanIndex(firstSpanIndex);

        return parser;
    }

    /**
     * Pairs a pending span with its start and end offsets in the cleaned text; the no-arg form
     * holds an open tag's start until its closing tag supplies the end.
     */
    private static class SpanIndex {
        SpanIndex(int start, int end, ParcelableSpan span) {
            this.start = start;
            this.end = end;
            this.span = span;
        }
        SpanIndex() {
        }
        int start;
        int end;
        ParcelableSpan span;
    }

}
