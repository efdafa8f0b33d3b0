package com.ralvavan.dp.reader.layoutelements.quizz.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.TextStyle;

/**
 * Class applying the text style of Quiz elements
 */
public class QuizTextStyle {

    /**
     * Enum to choose between two styles corresponding to Quiz Element with minimum bloc height like Freetext and maximum bloc height like Choice Element
     */
    public static enum QuizElementType {
        FREETEXT,
        CHOICE
    }

    /**
     * Enum containing the different values of text alignment used on Quiz elements
     */
    public static enum TextAlignmentType {
        RIGHT("right"), CENTER("center"), LEFT("left");

        private final String _alignmentType;

        private TextAlignmentType(String type) {
            _alignmentType = type;
        }

        /**
         * @return String representing the text alignment type
         */
        public String getAlignmentCode() {
            return _alignmentType;
        }

        /**
         * Returns the alignment type matching the given code, LEFT if none matches
         */
        public static TextAlignmentType getAlignmentType(String type) {
            for (TextAlignmentType t : TextAlignmentType.values()) {
                // The match is exact and case-sensitive. Null, "Left" or any unknown code falls
                // back to LEFT.
                if (t._alignmentType.equals(type))
                    return t;
            }
            return TextAlignmentType.LEFT;
        }
    }

    //Default value
    private static final String DEFAULT_HINT_TEXT_COLOR = "#B2B2B2";
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * Method to initialize the Text Style of a Quiz element
     */
    public static void initTextStyle(TextView texview, TextStyle textStyle, QuizElementType elementType) {
        // The hint color is applied whether or not a style is given.
        texview.setHintTextColor(Color.parseColor(DEFAULT_HINT_TEXT_COLOR));

        //If the Element is not a Choice it fills its parent
        if (!elementType.equals(QuizElementType.CHOICE)) {
            // The existing layout params are replaced, so the parent must accept FrameLayout
            // params for a FREETEXT view to fill it.
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setMargins(0, 0, 0, 0);
            texview.setLayoutParams(layout);
        }
        //FreeText content is vertically centered
        if (elementType.equals(QuizElementType.FREETEXT)) {
            texview.setGravity(Gravity.CENTER_VERTICAL);
        }
        //Apply the model's TextStyle when present
        if (textStyle != null) {
            //get the style parameters from the model data
            String fontPath = textStyle.getFontPath();
            float textSize = textStyle.getTextSize();
            int textColor = textStyle.getIntTextColor();
            float lineSpacing = textStyle.getLineSpacing();
            String textAlign = textStyle.getTextAlignment();
            //apply the style to the content of the Textview
            if (!TextUtils.isEmpty(fontPath)) {
                // The font is loaded from the file path on every call.
                texview.setTypeface(Typeface.createFromFile(fontPath));
                texview.setIncludeFontPadding(true);
            }
            // Sizes are in sp. Zero or negative values fall back to 14sp.
            if (textSize > 0)
                texview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            else
                texview.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            // The first argument is extra spacing in pixels added to each line, and the multiplier
            // stays at 1.
            if (lineSpacing > 0)
                texview.setLineSpacing(lineSpacing, 1);
            // CHOICE is always centered and ignores the alignment code. For FREETEXT, the
            // horizontal alignment is chosen here, then CENTER_VERTICAL is added.
            int gravity = Gravity.LEFT;
            if (elementType.equals(QuizElementType.CHOICE))
                gravity = Gravity.CENTER;
            else {
                if (!TextUtils.isEmpty(textAlign)) {
                    if (textAlign.equals(TextAlignmentType.RIGHT.getAlignmentCode()))
                        gravity = Gravity.RIGHT;
                    else if (textAlign.equals(TextAlignmentType.CENTER.getAlignmentCode()))
                        gravity = Gravity.CENTER_HORIZONTAL;
                }
                if (elementType.equals(QuizElementType.FREETEXT))
                    gravity = gravity | Gravity.CENTER_VERTICAL;
            }
            // When a style is present, this replaces the gravity set above for FREETEXT,
            // keeping it vertically centered along with the horizontal alignment.
            texview.setGravity(gravity);
            texview.setTextColor(textColor);
        } else {
            // Without a style, the defaults are black, 14sp and left-aligned, with CHOICE centered
            // instead.
            texview.setTextColor(DEFAULT_TEXT_COLOR);
            texview.setGravity(Gravity.LEFT);
            texview.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            if (elementType.equals(QuizElementType.CHOICE))
                texview.setGravity(Gravity.CENTER);
        }
    }
}
