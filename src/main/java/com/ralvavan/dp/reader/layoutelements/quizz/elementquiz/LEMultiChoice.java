/*
 * Shows a quiz choice as a text view that opens a drop-down list of the description's choices when
 * clicked, and writes the chosen entry back into that text view. buildUI sets the popup's minimum
 * width, and onPreload builds the adapter and then the popup, so both must run before the element
 * is clicked. onLayoutElementClick opens the popup only while editing is allowed, and onItemClick
 * fills the text and closes it. The popup is made focusable and touchable only while it is shown.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.style.QuizTextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Model for QuizzElement of Type MultipleChoice
 */
public class LEMultiChoice extends LEChoice {

    /**
     * Created in buildPopupFolder and kept inert (not focusable or touchable) whenever it is
     * hidden.
     */
    protected PopupWindow _answersPopup;
    protected ListView _popupListView;
    /**
     * Supplies the rows both to the popup list and to the text shown after a pick, so positions
     * match between the two.
     */
    protected ArrayAdapter<String> _spinnerAdapter;
    /**
     * Minimum popup list width in pixels, used as the starting value when the list measures its
     * rows.
     */
    protected int _popupDefaultWidth;

    public LEMultiChoice(Context c, LEElementQuizz quizz) {
        super(c, quizz);
    }

    @Override
    public void buildUI() {
        super.buildUI();
        // The list's onMeasure reads this value, so it must be set before the popup is first
        // shown, or the minimum would be 0.
        _popupDefaultWidth = Pixels.convertDipsToPixels(150);
    }

    @Override
    protected void initChoiceTextView() {
        _choiceText = new EllipsizingTextView(_context){

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // When the view is not focused it returns false and does not consume the touch, so
                // the element's own click handling gets it.
                return  _choiceText.isFocused() && super.onTouchEvent(event);
            }


            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // While the layout element is scaling, the view takes the exact spec sizes and
                // skips text measurement.
                if (!_layoutElementIsScaling)
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                else {
                    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension(widthSize, heightSize);
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);

            }
        };

        _choiceText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fits text to the view after each layout: if the text size exceeds the view
                // height it drops to 75% of that height, then lines are capped to those that fit.
                int linecount = _choiceText.getLineCount();
                int textHeight = _choiceText.getHeight();
                int lineheight = _choiceText.getLineHeight();
                double p = (double) lineheight / textHeight;
                if (_choiceText.getTextSize() > textHeight) {
                    _choiceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (textHeight * 0.75));
                    lineheight = _choiceText.getLineHeight();
                }
                // For example, a 100px view with 30px lines and 5 lines of text needs 150px, so
                // the cap becomes floor(100/30) = 3; a 20px view would give 0, which is raised to
                // 1.
                if (lineheight * linecount > textHeight) {
                    int maxlines = (int) Math.floor(textHeight / (double)lineheight);
                    if (maxlines == 0)
                    maxlines = 1;
                    _choiceText.setMaxLines(maxlines);
                } else
                    _choiceText.setMaxLines(linecount);
            }
        });
        _choiceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On Done the soft keyboard is hidden and the action is reported as handled. Other
                // actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // The multi-line flags together with setSingleLine(false) let text wrap, and END
        // ellipsizing trims whatever exceeds the line cap set above.
        _choiceText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        _choiceText.setSingleLine(false);
        _choiceText.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onPreload() {
        super.onPreload();

        // Each row is styled as a CHOICE, so it gets the quiz text style with centered gravity in
        // both the list and drop-down forms.
        _spinnerAdapter = new ArrayAdapter<String>(_context,
                R.layout.afdpreaderengine_quizzelement_popup_item,
                ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getChoices()) {



            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                QuizTextStyle.initTextStyle(view, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                QuizTextStyle.initTextStyle(view, _textStyle, QuizTextStyle.QuizElementType.CHOICE);
                return view;
            }
        };
        // Must follow the adapter creation, because the popup list is given _spinnerAdapter and
        // measures its rows through it.
        buildPopupFolder();

    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        _choiceText.setText(_spinnerAdapter.getItem(position));
        // Focus and touch are turned off before dismissing, so the hidden popup stays inert until
        // the next click opens it.
        _answersPopup.setFocusable(false);
        _answersPopup.setTouchable(false);
        _answersPopup.dismiss();

    }

    @Override
    public void onLayoutElementClick() {
        super.onLayoutElementClick();
        // After stopEdition the popup no longer opens, so the shown answer cannot change.
        if (!_stopEdition) {
            _answersPopup.setFocusable(true);
            _answersPopup.setTouchable(true);
            _answersPopup.showAsDropDown(_choiceText);
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        _popupListView.setItemChecked(-1, true);
    }

    private void buildPopupFolder() {
        _answersPopup = new PopupWindow(_context);
        _answersPopup.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
        _answersPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _answersPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        _answersPopup.setOutsideTouchable(true);
        _answersPopup.setFocusable(false);
        _answersPopup.setTouchable(false);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        _popupListView = new ListView(_context) {


            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The width is the widest row, at least _popupDefaultWidth, plus padding, capped
                // at 400dp and forced EXACTLY. For example, a 300px widest row with 8px padding on
                // each side gives 316px unless the 400dp cap is smaller.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(meathureWidthByChilds() + getPaddingLeft() + getPaddingRight(), Pixels.convertDipsToPixels(400)), MeasureSpec.EXACTLY), heightMeasureSpec);
            }



            public int meathureWidthByChilds() {
                int w = _popupDefaultWidth;
                View view = null;
                // One row view is passed back as convertView for every position, and each row is
                // measured unconstrained to find its natural width.
                for (int i = 0; i < getAdapter().getCount(); i++) {
                    view = getAdapter().getView(i, view, this);
                    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    if (view.getMeasuredWidth() > w)
                        w = view.getMeasuredWidth();
                }
                return w;
            }
        };
        _popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row clicks go to the owning quiz element, which acts as the list's item-click listener.
        _popupListView.setOnItemClickListener(_LEElementQuiz);
        _popupListView.setAdapter(_spinnerAdapter);
        _popupListView.setBackgroundColor(Color.DKGRAY);

        // The list is wrapped in a vertical LinearLayout with wrap-content params, and that layout
        // becomes the popup's content.
        LinearLayout rootPopupLayout = new LinearLayout(_context);
        rootPopupLayout.setOrientation(LinearLayout.VERTICAL);
        rootPopupLayout.addView(_popupListView, listViewParams);
        _answersPopup.setContentView(rootPopupLayout);
    }
}
