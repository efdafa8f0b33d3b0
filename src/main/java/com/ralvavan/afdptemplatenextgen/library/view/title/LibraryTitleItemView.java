/*
 * Renders one Title as a card with a header picture and a name label, and starts
 * NextGenIssuesLibraryActivity for that title when tapped. A picture orientation, set through
 * setPictureOrientation or read from the LibraryTitleItem styleable, picks the layout and runs
 * buildUI, which finds the child views and sizes the picture. updateModel stores the Title and
 * applies its name and header colours. The picture is only requested in onAttachedToWindow, once a
 * parent exists whose width can size it. The Title held in _data is read by picture loading,
 * colouring and click handling.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LibraryTitleItemView extends FrameLayout implements StoreKitGenericItemInterface<Title>, View.OnClickListener
{

    protected RelativeLayout _labelContainer;

    private CardView _container;
    private CacheSimpleDraweeView _picture;
    private TextView _titleLabel;

    /**
     * One of PICTURE_LEFT, PICTURE_RIGHT or PICTURE_FULL; only PICTURE_LEFT has its own layout,
     * and the other two share the right-hand layout.
     */
    private int _pictureOrientation;
    /**
     * Set by updateModel; while it is null, onClick does nothing.
     */
    private Title _data;

    public static final int PICTURE_LEFT = 0;
    public static final int PICTURE_RIGHT = 1;
    public static final int PICTURE_FULL = 2;
    public static final String HEADER_KEY = "header";
    public static final String PHYSICAL_DATA_KEY = "physicalData";
    public static final String TEXT_COLOR_KEY = "textColor";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
    public static final String CURRENT_TITLE_ID = "currentTitleId";
    public static final String CURRENT_TITLE_NAME = "currentTitleName";
    /**
     * On tablets the picture takes this percentage of the parent's width; it is also passed to
     * getPercentScreen for the fallback size.
     */
    private static final int PICTURE_PERCENT_WIDTH = 65;
    /**
     * Margin in dips, converted to pixels and given to getPercentScreen when no parent width is
     * available.
     */
    private static final int HORIZONTAL_MARGIN = 50;

    /**
     * Builds no child views, so setPictureOrientation has to run before updateModel, or
     * _titleLabel and _container are still null there.
     */
    public LibraryTitleItemView(final Context context) {
        super(context);
    }

    public LibraryTitleItemView(final Context context, final AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }

    public LibraryTitleItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LibraryTitleItem, 0, 0);
        try {
            // Attribute index 0 holds the orientation, defaulting to PICTURE_LEFT (0) when the XML
            // leaves it out.
            int orientation = typedArray.getInt(0, 0);
            setPictureOrientation(orientation);
        } catch (Exception e) {
            // If reading the attribute or building the UI throws, the view falls back to
            // PICTURE_FULL, which runs buildUI again.
            setPictureOrientation(PICTURE_FULL);
        } finally {
            // In finally, so the TypedArray is recycled on both the normal and the fallback path.
            typedArray.recycle();
        }
    }

    @Override
    public void updateModel(Title item)
    {
        // No picture is loaded here; onAttachedToWindow requests it from this stored model.
        _data = item;
        setLabel();
        setHeaderColors();
    }

    public void setPictureOrientation(int pictureOrientation){

        _pictureOrientation = pictureOrientation;
        buildUI();
    }

    protected void inflateLayout(){

        // PICTURE_RIGHT and PICTURE_FULL both use the right-hand layout.
        if (_pictureOrientation == LibraryTitleItemView.PICTURE_LEFT){
            LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_left_view, this, true);
        }
        else {
            LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_right_view, this, true);
        }
    }


    protected void buildUI(){

        // Children have to be inflated before the findViewById lookups below.
        inflateLayout();
        setOnClickListener(this);
        _titleLabel = (TextView) findViewById(R.id.title_label);
        _picture = (CacheSimpleDraweeView) findViewById(R.id.picture);
        // Shows the application's banner placeholder, scaled to fit, until the header image
        // arrives.
        _picture.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
        _labelContainer = (RelativeLayout) findViewById(R.id.label_container);
        _container = (CardView) findViewById(R.id.container);

        // Runs while getParent() is still null, so the size comes from the screen-based fallback
        // in getPictureDimens.
        setPictureLayoutParams();
    }

    private void setHeaderColors(){

        // Resource defaults, kept when the Title's metadata carries no header colours.
        int textColor = getResources().getColor(R.color.app_solid_primary_text_color);
        int bgColor = getResources().getColor(R.color.white);

        // From API 23 the theme-aware getColor overload replaces the values read above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textColor = getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme());
            bgColor = getResources().getColor(R.color.white, getContext().getTheme());
        }

        Map<String, Object> metaDatas = _data.getMetaDatas();
        // Colours sit at metaDatas[physicalData][header][textColor or backgroundColor]; each level
        // is cast to a map, and Color.parseColor throws IllegalArgumentException for a colour
        // string it cannot parse.
        if (metaDatas != null && !metaDatas.isEmpty() && metaDatas.containsKey(PHYSICAL_DATA_KEY)){

            Map<String, Object> physicalData = (Map<String, Object>) metaDatas.get(PHYSICAL_DATA_KEY);
            if (physicalData.containsKey(HEADER_KEY)){

                Map<String, Object> headerDatas = (Map<String, Object>) physicalData.get(HEADER_KEY);
                if(headerDatas.containsKey(TEXT_COLOR_KEY))
                    textColor = Color.parseColor((String) headerDatas.get(TEXT_COLOR_KEY));

                if (headerDatas.containsKey(BACKGROUND_COLOR_KEY))
                    bgColor = Color.parseColor((String) headerDatas.get(BACKGROUND_COLOR_KEY));
            }
        }

        _titleLabel.setTextColor(textColor);
        _container.setCardBackgroundColor(bgColor);

    }

    private void setPictureLayoutParams(){

        Point pictureDimens = getPictureDimens();
        ViewGroup.LayoutParams pictureParams = _picture.getLayoutParams();

        // Tablets fix the picture width to the computed x and let it fill the height; phones make
        // it full width and take the height from a screen percentage.
        if (KioskParams.isTablet(getContext())){

            pictureParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            pictureParams.width = pictureDimens.x;
            _picture.setMinimumWidth(pictureDimens.x);
        }
        else {

            // The value from getPercentScreen is treated as dips and converted to pixels.
            pictureParams.height = Pixels.convertDipsToPixels(StoreKitViewUtil.getPercentScreen(getContext(), 10, PICTURE_PERCENT_WIDTH, 0));
            pictureParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        _picture.setLayoutParams(pictureParams);
    }

    private void loadPicture(){

        String headerUrl = null;
        List<String> headerTitlesIds = new ArrayList<>();
        // The computed size goes to CoverManager with the FILL operation in both URL lookups.
        Point pictureDimens = getPictureDimens();

        // A title with header images uses only the first one; otherwise the URL is built from the
        // title's own id.
        if (!_data.getHeaderImages().isEmpty()){

            headerTitlesIds.addAll(_data.getHeaderImages());
            headerUrl = CoverManager.getInstance(getContext()).getHeaderTitleURL(pictureDimens, headerTitlesIds.get(0), ConnectionHelper.KyashuOperation.FILL);
        }
        else {

            headerTitlesIds.add(_data.getId());
            headerUrl = CoverManager.getInstance(getContext()).getImageURLForTitle(pictureDimens, headerTitlesIds, ConnectionHelper.KyashuOperation.FILL);
        }

        // A null or empty URL leaves the placeholder showing.
        if (!TextUtils.isEmpty(headerUrl)){

            _picture.setImageURI(Uri.parse(headerUrl));
        }
    }

    private Point getPictureDimens() {

        // Percentage of the parent's width used: 100 on phones, 65 on tablets.
        int width = 100;

        if (KioskParams.isTablet(getContext()))
            width = PICTURE_PERCENT_WIDTH;

        // Fallback used while the view has no parent.
        int screenWidth =  StoreKitViewUtil.getPercentScreen(getContext(),
                10, PICTURE_PERCENT_WIDTH, Pixels.convertDipsToPixels(HORIZONTAL_MARGIN));

        if (getParent() != null){

            View parent = (View) getParent();
            // Division happens first, so the result is rounded down to whole hundreds: a
            // 1080-pixel parent on a tablet gives 1080 / 100 = 10, then 10 * 65 = 650; a parent
            // not yet laid out has width 0 and gives 0.
            screenWidth = (parent.getWidth() / 100 * width);
        }

        // The height is always 200 dips in pixels, whatever the orientation.
        return new Point(screenWidth, Pixels.convertDipsToPixels(200));
    }

    private void setLabel(){

        String title = _data.getName();
        // A null or empty name leaves the label's current text unchanged.
        if(!TextUtils.isEmpty(title)){

            _titleLabel.setText(title);
        }
    }

    @Override
    public void onClick(final View v) {

        if (_data != null){

            // The id and name travel as extras under the CURRENT_TITLE_ID and CURRENT_TITLE_NAME
            // keys.
            final Intent intent = new Intent(getContext(), NextGenIssuesLibraryActivity.class);
            intent.putExtra(CURRENT_TITLE_ID, _data.getId());
            intent.putExtra(CURRENT_TITLE_NAME, _data.getName());
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Loading here lets getPictureDimens use the parent's width; it runs on every attach and
        // reads _data, so updateModel must have run first.
        loadPicture();

    }
}
