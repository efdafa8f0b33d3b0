/*
 * Shows one highlighted issue as a blurred background, a cover, a name and a configurable
 * description line, and a set of buy, download, read, cancel, delete, preview and subscription
 * buttons. updateModel stores the issue, passes it to the issue-detail controller, starts the
 * subscription lookup and registers an observer, then fills the texts and button states; the
 * covers load later, on the first measure pass with a non-zero size. Each change reported on the
 * issue re-runs setUIState, which looks up the best content and preview sources and derives every
 * button's visibility and enabled flag from their download and readable state. Clicks disable the
 * controls and delegate the work to the controller, and enableControl runs again whenever the
 * window becomes visible. Listener and observer registrations are dropped on detach and restored
 * on the next attach.
 */
package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.StoreKitSubscriptionViewController;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitIssueDetailControllerListener;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.subscription.StoreKitSubscriptionActivity;
import com.ralvavan.storekit.view.detailview.subscription.SubscriptionPopupView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.observer.AFIObserver;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.ImageInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Acts as its own click listener, issue observer, controller listener, subscription listener and
 * dialog host, so every callback works on the same fields and the single current issue.
 */
public class StoreKitHighlightIssueView extends RelativeLayout implements StoreKitGenericItemInterface<IssueKiosk>, AFIObserver<IssueKiosk>, View.OnClickListener,
        StoreKitIssueDetailControllerListener, SubscriptionViewListener, KioskDialogListener {

    /**
     * Enum utilisee pour la configuration du libelle affiche sous le nom de l'edition.
     * <ul>
     * <li>{@link DescriptionType#none} Tout est vide</li>
     * <li>{@link DescriptionType#name} champ description correspond au nom de l'edition</li>
     * <li>{@link DescriptionType#subtitle} champ description correspond au subtitle</li>
     * <li>{@link DescriptionType#date} champ description correspond a la publication date</li>
     * <li>{@link DescriptionType#price} champ description correspond au prix de l'edition</li>
     * <li>{@link DescriptionType#state} champ description correspond a l'etat de l'edition</li>
     * </ul>
     */
    public static enum DescriptionType {

		/**
		 * An id of -1 reaches the default branch of getDescriptionText, so this type always yields
		 * an empty string.
		 */
		none(-1),
		name(0),
		subtitle(1),
		date(2),
		price(3),
		state(4);

        /**
         * The id is the value matched against the resource integer in fromId, and
         * getDescriptionText switches on these raw numbers rather than on the constants, so
         * changing an id here also means changing the matching case there.
         */
        int id;

        private DescriptionType(int id) {
            this.id = id;
        }

        /**
         * Scans the constants in order and returns the first whose id matches; for example 2 gives
         * date and 4 gives state. An id with no match throws IllegalArgumentException, so this
         * method never returns null.
         */
        public static DescriptionType fromId(int id) {
            for (DescriptionType type : DescriptionType.values()) {
                if (type.id == id) {
                    return type;
                }
            }

            throw new IllegalArgumentException();
        }

       /**
        * Starts from an empty string, so none and any id not listed in the switch return "" rather
        * than null; the other cases return whatever the issue or the helpers give back.
        */
       public String getDescriptionText(Context context, Issue issue) {
            String description = "";
           switch (id) {
           case 1:
            // The subtitle is read from the issue's metadata under the key "subtitle" and cast to
            // String, so a non-string value there fails with a ClassCastException.
            description = (String) issue.getMetaDatas().get("subtitle");
            break;
           case 2:
            // Uses the shared lazily built format from getDateFormat, not DATE_FORMAT_INSTANCE, so
            // the pattern comes from the cell_date_format resource.
            description = getDateFormat(context).format(issue.getPublicationDate());
            break;
           case 3:
            description = issue.getPrice();
            break;

           case 4:
            // Source lookup needs an IssueKiosk, so a plain Issue is wrapped in a new one just for
            // that lookup, while the original issue is what getIssueState receives.
            final IssueKiosk issueKiosk = issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue);
            final SourceKiosk bestContentSource = IssueKioskUtils.getBestSource(context, issueKiosk, SourceInfo.SourceType.CONTENT);

               description =  IssueKioskUtils.getIssueState(context, issue, bestContentSource);
            break;
           case 0:
            description = issue.getName();
            break;
           case -1:
           default:
            break;
           }
           return description;
       }
    }

    /**
     * Key under which the title bundle id is stored in the Intent extras when
     * displaySubscriptionView opens StoreKitSubscriptionActivity on phones.
     */
    public static final String SUBSCRIPTION_TITLE_ID_KEY = "subscription.titleid.key";

    /**
     * Date format with the default style and locale, used for the first text set on the date view
     * in setUIValues.
     */
    protected static final DateFormat DATE_FORMAT_INSTANCE = DateFormat.getDateInstance();
    /**
     * Static cache shared by every instance and by DescriptionType; it stays null until the first
     * call to getDateFormat builds it.
     */
    protected static SimpleDateFormat sDateFormat = null;

    /**
     * Selectors passed to getColor to pick the light or dark theme color; they are not color
     * values themselves.
     */
    protected static final int LIGHT_COLOR = 0;
    protected static final int DARK_COLOR = 1;

    protected PostProcessorCacheDraweeView _backgroundImage;
    protected CacheSimpleDraweeView _issueCoverImage;
    protected TextView _issueNameText;
    protected TextView _issueLabelText;
    protected TextView _issueDateText;

    protected Button _readControl;
    protected Button _buyControl;
    protected Button _downloadControl;
    protected Button _deleteControl;
    protected Button _cancelControl;
    protected ProgressBar _downloadIndicator;
    protected TextView _issueProgressText;
    protected View _previewContainer;

    protected Button _readPreviewControl;
    protected ImageButton _deletePreviewControl;
    protected Button _getPreviewControl;
    protected Button _subscriptionControl;
    protected View _allButtonsContainer;

    /**
     * The issue being displayed; it is null until updateModel runs, and most state and click
     * methods read it directly.
     */
    protected IssueKiosk _issueKiosk;

    protected StoreKitIssueDetailControllerInterface _controller;

    protected StoreKitSubscriptionViewController _subscriptionViewController;

    /**
     * Registered on the current issue; any non-null model it receives triggers a full setUIState
     * refresh, for example when a download's progress changes.
     */
    protected AFIObserver _issueObserver = new AFIObserver() {

        @Override
        public void updateModel(Object model) {
            if (model != null) {
                setUIState();
            }
        }
    };

    /**
     * Read from the app_is_palette_enable resource during construction; when false, getColor
     * ignores the shared palette and the background skips palette generation.
     */
    protected boolean _isPaletteEnable = true;
    /**
     * Turns true after the first measure pass with both sizes positive, so setCovers runs only
     * once per view even though onMeasure is called repeatedly.
     */
    protected boolean _needUpdate = false;
    /**
     * Tells onAttachedToWindow that a detach has removed the controller listener and finished the
     * subscription controller, so both must be restored; the very first attach skips this because
     * the constructor already registered them.
     */
    private boolean _wasDetached = false;
    /**
     * Set when showSubscriptionButton hides a visible subscription button before asking whether
     * the title is already subscribed.
     */
    boolean _askForRemove = false;

    /**
     * All three constructors end here: the one-argument form passes null attributes and the
     * two-argument form passes -1 as defStyle.
     */
    public StoreKitHighlightIssueView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public StoreKitHighlightIssueView(final Context context) {
        this(context, null);
    }

    public StoreKitHighlightIssueView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The controller is obtained before the UI is built, and both happen during construction,
     * before any issue has been set.
     */
    protected void initialize() {
        initializeController();
        initializeAndBuildUI();
    }

    /**
     * The listener is registered here, removed in onDetachedFromWindow and registered again in
     * onAttachedToWindow.
     */
    protected void initializeController() {
        // Recuperation du controller
        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueDetailController();

        // Each view owns its own subscription controller; onAttachedToWindow replaces it with a
        // new one after a detach has finished it.
        _subscriptionViewController = new StoreKitSubscriptionViewController(getContext());

        // Ajout de l'écouteur
        _controller.addIssueDetailListener(this);

    }

    /**
     * buildUI must run first because the following steps use the views it looks up, and the
     * palette flag is read before setButtonTextColor because getColor checks it.
     */
    protected void initializeAndBuildUI() {
        buildUI();
        setUIListeners();
        initializePreviewBackground();
        _isPaletteEnable = getResources().getBoolean(R.bool.app_is_palette_enable);
        setButtonTextColor();
    }

    /**
     * Inflate the layout into this RelativeLayout itself.
     */
    protected void inflateCustomView() {
        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // RelativeLayout, which is what lets buildUI find them with findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_highlight_view, this, true);
    }
    
    /**
     * Construction de la vue.
     */
    private void buildUI() {

        inflateCustomView();

        _backgroundImage = (PostProcessorCacheDraweeView) findViewById(R.id.background_image);

        _issueCoverImage = (CacheSimpleDraweeView) findViewById(R.id.issue_cover_image);
        // The placeholder from the application is center-cropped and stays visible until the cover
        // image arrives.
        _issueCoverImage.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));

        // The listener resizes the cover view to the loaded image's aspect ratio once the final
        // image is set.
        _issueCoverImage.setControllerListener(buildCoverController());

        _issueNameText = (TextView) findViewById(R.id.issue_title_text);
        _issueDateText = (TextView) findViewById(R.id.issue_date_text);
        _issueLabelText = (TextView) findViewById(R.id.issue_label_text);
        // The issue name is only shown when the app is configured for multiple titles;
        // setLabelValue applies the same flag to the title label.
        if (!getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueNameText.setVisibility(GONE);
        }

        _readControl = (Button) findViewById(R.id.read_control);
        _downloadControl = (Button) findViewById(R.id.download_control);
        _buyControl = (Button) findViewById(R.id.buy_control);
        _deleteControl = (Button) findViewById(R.id.delete_control);
        _cancelControl = (Button) findViewById(R.id.cancel_control);

        _previewContainer = findViewById(R.id.preview_container);

        _allButtonsContainer = findViewById(R.id.issue_all_button_groups);

        _downloadIndicator = (ProgressBar) findViewById(R.id.highlighted_issue_progress);
        _issueProgressText = (TextView) findViewById(R.id.highlighted_issue_progress_text);

        _getPreviewControl = (Button) findViewById(R.id.get_preview_control);
        _readPreviewControl = (Button) findViewById(R.id.read_preview_control);
        _deletePreviewControl = (ImageButton) findViewById(R.id.delete_preview_control);
        _subscriptionControl = (Button) findViewById(R.id.subscription_control);
        // The underline flag is OR-ed into the existing paint flags so the label keeps its other
        // text flags.
        _issueLabelText.setPaintFlags(_issueLabelText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    /**
     * Ajout des ecouteurs.
     */
    private void setUIListeners() {
        // Every button shares the single onClick method, which decides what to do from the clicked
        // view's id.
        _readControl.setOnClickListener(this);
        _downloadControl.setOnClickListener(this);
        _buyControl.setOnClickListener(this);
        _deleteControl.setOnClickListener(this);
        _cancelControl.setOnClickListener(this);

        _getPreviewControl.setOnClickListener(this);
        _readPreviewControl.setOnClickListener(this);
        _deletePreviewControl.setOnClickListener(this);
        _subscriptionControl.setOnClickListener(this);
    }

    /**
     * The controller must know the current issue before setUIState runs, since later controller
     * calls such as download, delete and getTitle act on it. Texts are set before button states,
     * and the covers are not loaded here but on the next measure pass.
     */
    @Override
    public void updateModel(IssueKiosk model) {
        _issueKiosk = model;
        _controller.setCurrentIssueKiosk(model);
        _subscriptionViewController.listenToSubscriptions(_issueKiosk.getTitleBundleId(), this);
        _issueKiosk.addObserver(_issueObserver);

        setUIValues();
        setUIState();

        // The issue id becomes the cover's transition name so a shared-element transition can
        // match the cover between screens.
        setupTransitions(_issueKiosk.getId());
    }

    /**
     * Only acts on Lollipop and later, where transition names exist; the postponed transition is
     * resumed once the cover view is available, and on older versions nothing happens.
     */
    public void setupTransitions(String issueId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _issueCoverImage.setTransitionName(issueId);
            TransitionUtils.startPostponedTransitionOnViewAvailable(_issueCoverImage);
        }
    }

    @Override
    public void onTitleGot(Title title, @Nullable ConnectionError error) {
        if (title != null) {
            _issueKiosk.setTitle(title);
            _issueLabelText.setText(title.getName());
        }
    }

    @Override
    public void onIssueBoughtFailed(@Nullable ConnectionError error) {
    }

    /**
     * Called when Issue have been successfully Bought
     */
    @Override
    public void onIssueBoughtSucceed(@NonNull String productId) {
        SourceKiosk bestContentSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        if (bestContentSource != null) {
            disableControl();
            _controller.download(bestContentSource.getId());
        }
    }

    private void setUIValues() {
        if (_issueKiosk != null) {
            // The resource integer selects the description type; an id that matches no constant
            // makes fromId throw here.
            DescriptionType descriptionType = DescriptionType.fromId(getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));

            if (descriptionType == null) {
                descriptionType = DescriptionType.date;
            }

            _issueNameText.setText(_issueKiosk.getName());
            _issueDateText.setText(DATE_FORMAT_INSTANCE.format(_issueKiosk.getPublicationDate()));
            // The date view ends up showing the configured description, so a resource value of 3
            // shows the issue price there and 0 shows its name.
            _issueDateText.setText(descriptionType.getDescriptionText(getContext(),_issueKiosk));

            setLabelValue();

        }
    }

    /**
     * Seeting the label value
     */
    protected void setLabelValue() {
        // In multi-title mode the label shows the title's name when it is known; when the title or
        // its name is missing, the controller is asked for it and the answer arrives through
        // onTitleGot.
        if (getResources().getBoolean(R.bool.afsmt_multi_title)) {
            _issueLabelText.setVisibility(VISIBLE);
            Title title = _issueKiosk.getTitle();
            if (title == null) {
                _controller.getTitle();
            } else {
                if (title.getName() != null) {
                    _issueLabelText.setText(title.getName());
                } else {
                    _controller.getTitle();
                }
            }
        } else {
            _issueLabelText.setVisibility(GONE);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The covers need a real size, so they are loaded once both measured dimensions are
        // positive and an issue is set; if the issue arrives after the first measure, the next
        // measure pass loads them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!_needUpdate && _issueKiosk != null) {
            if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
                _needUpdate = true;
                setCovers();
            }
        }
    }

    /**
     * The cover width is a share of the screen computed with different arguments on tablets and
     * phones, and the height is the banner dimension, so the requested cover matches the banner
     * area.
     */
    private void setCovers() {
        int coverWidth = 0;

        if (getResources().getBoolean(R.bool.app_is_tablet)) {
            coverWidth = StoreKitViewUtil.getPercentScreen(getContext(), 10, 30, 0);
        } else {
            coverWidth = StoreKitViewUtil.getPercentScreen(getContext(), 10, 50, 0);
        }

        Point coverSize = new Point(coverWidth, getContext().getResources().getDimensionPixelSize(R.dimen.storekit_detailview_issue_banner_height));
        String coverId = _issueKiosk.getCoverId();

        // The best source supplies both a cached URL, which can be shown immediately, and the
        // requested URL for the requested size.
        CoverURL coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _issueKiosk, coverSize);
        _issueCoverImage.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());

        // The background only needs a tiny image because it is blurred afterwards, so a cached 40
        // by 40 cover is looked up by cover id.
        Point coverBackSize = new Point(40, 40);

        String fileImageTmp = CoverManager.getInstance(getContext()).getImageURLFromCache(coverBackSize, coverId, null);

        if (fileImageTmp == null) {
            coverURL.getRequestedURL();
        }

        // The background gets the full requested URL together with the small cached file path,
        // which may be null when no small copy is cached.
        _backgroundImage.setImageUrl(coverURL.getRequestedURL(), fileImageTmp);
    }



    /**
     * Set UI list items values
     */
    private void setUIState() {
        if (_issueKiosk != null) {
        	
        	final SourceKiosk bestContentSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);        	
        	final SourceKiosk bestPreviewSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);

        	// For an issue that is not acquired, the flag passed to setNotAcquiredState tells it
        	// whether a preview download is running; when true it keeps the progress display and
        	// the darkened cover instead of resetting them.
        	if (!_issueKiosk.isAcquired()) {

        		if (bestPreviewSource != null) {
        			displayPreviewControlState(bestPreviewSource);

        			if (bestPreviewSource.isDownloading()) {
        				setNotAcquiredState(true);
        			} else {
        				setNotAcquiredState(false);
        			}
        		}

        		if (bestPreviewSource != null && bestPreviewSource.isDownloading()) {
        			setNotAcquiredState(true);
        		} else {
        			setNotAcquiredState(false);
        		}

        	} else {
        		// An acquired issue hides the buy and preview controls; without a content source
        		// the cancel button and progress bar are hidden and the other content buttons keep
        		// their previous state.
        		setAcquiredState();
        		if (bestContentSource != null) {
        			displayContentControlState(bestContentSource, bestPreviewSource);
        		} else {
        			_cancelControl.setVisibility(View.GONE);
                    _downloadIndicator.setVisibility(View.GONE);
        		}
        	}
        } else {
        	setNotAcquiredState(false);
        } 
        
        // Runs after every other state step so that, for a restricted issue not yet acquired, the
        // disabled restricted labels win over whatever the states above set.
        if (_issueKiosk.isRestrictedAccess() && !_issueKiosk.isAcquired()) {
            setRestrictedAccessControls();
        }
    }

    /** 
     * Gere l'affichage des boutons en fonction de l'etat de la source Content 
     * @param bestContentSource
     * @param bestPreviewSource
     */
    private void displayContentControlState(SourceKiosk bestContentSource, SourceKiosk bestPreviewSource) {
    	
    	int visibility;
        visibility = !bestContentSource.isDownloading() && !bestContentSource.isReadable() && bestContentSource.getGlobalDownloadProgress() < 100 ? View.VISIBLE : View.GONE;
        _downloadControl.setVisibility(visibility);
        _downloadControl.setEnabled(visibility == View.VISIBLE);

        visibility = bestContentSource.isDownloading() ? View.VISIBLE : View.GONE;
        _cancelControl.setVisibility(visibility);
        _cancelControl.setEnabled(visibility == View.VISIBLE);

        visibility = !bestContentSource.isDownloading() && bestContentSource.isReadable() && bestContentSource.getGlobalDownloadProgress() == 100 ? View.VISIBLE : View.GONE;
        // When content is not fully downloaded, delete is still offered if the preview source is
        // readable and complete, so a downloaded preview can be removed.
        if (visibility == View.GONE && bestPreviewSource != null) {
            visibility = !bestPreviewSource.isDownloading() && bestPreviewSource.isReadable() && bestPreviewSource.getGlobalDownloadProgress() == 100 ? View.VISIBLE : View.GONE;
        }
        _deleteControl.setVisibility(visibility);
        _deleteControl.setEnabled(visibility == View.VISIBLE);

        visibility = bestContentSource.isReadable() || bestContentSource.getGlobalDownloadProgress() == 100 ? View.VISIBLE : View.GONE;
        _readControl.setVisibility(visibility);
        _readControl.setEnabled(visibility == View.VISIBLE);

        // The cover is darkened while content downloads; the overlay and progress are only cleared
        // when no preview download is running either, so a preview's own progress display is not
        // wiped.
        if (bestContentSource.isDownloading()) {
            _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
            _downloadIndicator.setVisibility(View.VISIBLE);
            _downloadIndicator.setEnabled(true);
        } else {
            if (bestPreviewSource == null || !bestPreviewSource.isDownloading()) {
                _issueCoverImage.setColorFilter(null);
                _issueProgressText.setText("");
                _downloadIndicator.setVisibility(View.GONE);
            }
        }

        // Progress text appears only once some progress is above zero; for example a global
        // progress of 35 fills the progress string resource with 35 and appends " %".
        if (bestContentSource.isDownloading() && (bestContentSource.getGlobalDownloadProgress() > 0 || bestContentSource.getFirstPartDownloadProgress() > 0)) {
            setDownloadIndicatorProgress(bestContentSource.getFirstPartDownloadProgress(), bestContentSource.getGlobalDownloadProgress());
            _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, bestContentSource.getGlobalDownloadProgress()) + " %");
        }

    }

    /** 
     * Gere l'affichage des boutons en fonction de l'etat de la source Preview
     * @param bestPreviewSource
     */
    private void displayPreviewControlState(SourceKiosk bestPreviewSource) {
        if (bestPreviewSource.isReadable()) {  
        	_getPreviewControl.setVisibility(View.GONE);
        	_previewContainer.setVisibility(View.VISIBLE);
        	_readPreviewControl.setEnabled(true);
            int color = getResources().getColor(R.color.app_solid_text_light_color);
            _readPreviewControl.setTextColor(color);
            _readPreviewControl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            _getPreviewControl.setEnabled(true);
            _getPreviewControl.setVisibility(View.VISIBLE);
            _previewContainer.setVisibility(View.GONE);
        	
        	if (bestPreviewSource.isDownloading()) {
                // A download that has not started reporting progress shows the wait message with
                // the bar hidden, rather than an empty bar at zero.
                if (bestPreviewSource.getGlobalDownloadProgress() == 0) {
                    _downloadIndicator.setVisibility(View.GONE);
                    _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_wait));
                } else {
                    _downloadIndicator.setEnabled(true);
                    _downloadIndicator.setVisibility(View.VISIBLE);
                    setDownloadIndicatorProgress(bestPreviewSource.getFirstPartDownloadProgress(), bestPreviewSource.getGlobalDownloadProgress());
                    _issueProgressText.setText(getResources().getString(R.string.issue_detail_progress_text, bestPreviewSource.getGlobalDownloadProgress()) + " %");
                }
                _issueCoverImage.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.DST_ATOP);
            } else {
                _issueCoverImage.setColorFilter(null);
            }
        }
    }

    /**
     * Gère l'affichage de la vue lorsqu'il n'y a pas d'acquisition
     * @param isPreviewDownloading
     */
    private void setNotAcquiredState(boolean isPreviewDownloading) {    	
        _buyControl.setEnabled(true);
        _buyControl.setVisibility(View.VISIBLE);

        SourceKiosk bestPreviewSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);
        if (bestPreviewSource != null) {
            if (!bestPreviewSource.isReadable()) {
                _getPreviewControl.setEnabled(true);
                _getPreviewControl.setVisibility(View.VISIBLE);
                _previewContainer.setVisibility(View.GONE);
            } else {
                _getPreviewControl.setVisibility(View.GONE);
                _previewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            _getPreviewControl.setVisibility(View.GONE);
            _previewContainer.setVisibility(View.GONE);
        }

        SourceKiosk bestContentSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);

        // The buy button stays visible but is only enabled when a content source exists to buy.
        _buyControl.setEnabled(bestContentSource != null);
        
        _readControl.setVisibility(View.GONE);
        _deleteControl.setVisibility(View.GONE);
        _cancelControl.setVisibility(View.GONE);    
        _downloadControl.setVisibility(View.GONE);
        
        // This restores the read-preview button that onClick dims when a preview download starts,
        // once no preview download is running.
        if (!isPreviewDownloading) {
            _issueCoverImage.setColorFilter(null);
            _readPreviewControl.setEnabled(true);
            int color = getResources().getColor(R.color.app_solid_text_light_color);
            _readPreviewControl.setTextColor(color);
            _readPreviewControl.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            _downloadIndicator.setVisibility(View.GONE);
            _issueProgressText.setText("");
        }

        setPriceText();
    }

    private void setAcquiredState() {
        _buyControl.setVisibility(View.GONE);
        _previewContainer.setVisibility(View.GONE);
        _getPreviewControl.setVisibility(View.GONE);
    }

    /**
     * An account that must log in first gets the login label; otherwise the price is formatted
     * into the buy text, and a null price shows the free label.
     */
    protected void setPriceText() {
        if (!_controller.isConnectedToAccount() && CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
            _buyControl.setText(getResources().getString(R.string.login_popup_validate_text));
        } else if (_issueKiosk.getPrice() != null) {
            _buyControl.setText(String.format(getResources().getString(R.string.issue_detail_buy_text), _issueKiosk.getPrice()));
        } else {
            _buyControl.setText(getResources().getString(R.string.issue_detail_free_text));
        }
    }

    /**
     * The global value is always applied as the main progress, while the first-part value only
     * becomes the secondary progress when it is zero or more; a negative value leaves the
     * secondary progress unchanged.
     */
    private void setDownloadIndicatorProgress(int first, int global) {
        _downloadIndicator.setProgress(global);
        if (first > -1) {
            _downloadIndicator.setSecondaryProgress(first);
        }
    }

    /**
     * Shows a long toast when there is no connection and returns the result, so callers simply
     * skip their network action.
     */
    private boolean checkNetworkAvailability() {
        boolean isNetworkAvailable = Internet.checkInternetConnection(getContext());
        if (!isNetworkAvailable) {
            Toast.makeText(getContext(), R.string.issue_detail_no_internet_toast, Toast.LENGTH_LONG).show();
        }
        return isNetworkAvailable;
    }

    @Override
    public void onClick(View v) {
        int controlId = v.getId();

        SourceKiosk bestContentSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.CONTENT);
        SourceKiosk bestPreviewSource = IssueKioskUtils.getBestSource(getContext(), _issueKiosk, SourceInfo.SourceType.PREVIEW);

        if (controlId == R.id.read_control && bestContentSource != null) {
            // The issue manager gets this view as its read dialog listener so that showInfoDialog
            // can display dialogs during reading.
            StoreKitApplication
                    .getInstance()
                    .getKioskKitManagerFactory()
                    .getIssueManager()
                    .setReadDialogListener(this);
            disableControl();
            // The context is cast to AppCompatActivity, so the view must be hosted directly in
            // one, otherwise this click throws a ClassCastException.
            _controller.read((AppCompatActivity)getContext(), bestContentSource.getId(), null, _issueKiosk.getId(), this);

        } else if (controlId == R.id.download_control && bestContentSource != null) {
            if (checkNetworkAvailability()) {
                disableControl();
                _controller.download(bestContentSource.getId());
            }

        } else if (controlId == R.id.buy_control && bestContentSource != null) {
            onBuyIssue(bestContentSource, bestPreviewSource);

        } else if (controlId == R.id.cancel_control && bestContentSource != null) {
            // Cancelling clears the progress text and both progress values immediately, without
            // waiting for the next observer update.
            disableControl();
            _controller.cancelDownload(bestContentSource.getId());
            _issueProgressText.setText("");
            _downloadIndicator.setProgress(0);
            _downloadIndicator.setSecondaryProgress(0);

        } else if (controlId == R.id.delete_control) {
            displayConfirmationPopup();

        } else if (controlId == R.id.subscription_control) {
            if (checkNetworkAvailability()) {
                displaySubscriptionView();
            }

        } else if (controlId == R.id.get_preview_control) {
            // A preview download starts only when online, with a preview source that is not
            // readable yet; the read-preview button is then dimmed in the light color until
            // setNotAcquiredState restores it.
            if (checkNetworkAvailability() && bestPreviewSource != null && (!bestPreviewSource.isReadable())) {
                disableControl();
                _controller.download(bestPreviewSource.getId());
                _readPreviewControl.setEnabled(false);
                _readPreviewControl.setTextColor(getColor(LIGHT_COLOR));
                _readPreviewControl.getBackground().setColorFilter(getColor(LIGHT_COLOR), PorterDuff.Mode.SRC_ATOP);
            }

        } else if (controlId == R.id.read_preview_control) {
            // Controls are disabled even when no preview source exists; they come back through
            // enableControl when the window becomes visible again.
            disableControl();
            if (bestPreviewSource != null) {
                _controller.read((AppCompatActivity)getContext(), bestPreviewSource.getId(), null, bestPreviewSource.getIssue().getId(), this);
            }

        } else if (controlId == R.id.delete_preview_control) {
            disableControl();
            _controller.delete();

        }
    }

    /**
     * Method called by buy_control button Click listener
     */
    protected void onBuyIssue(SourceKiosk bestContentSource, SourceKiosk bestPreviewSource) {
        if (!_controller.isConnectedToAccount() && CollectionsUtils.optBooleanFromMap(_issueKiosk.getMetaDatas(), "requireAuthentication", false)) {
            showAccountPopup();
        } else if (checkNetworkAvailability()) {
            disableControl();
            _controller.buy((AppCompatActivity)getContext(), SourceInfo.SourceType.CONTENT, bestContentSource.getFormatType());
            if (bestPreviewSource != null && bestPreviewSource.isDownloading()) {
                _controller.cancelDownload(bestPreviewSource.getId());
                _downloadIndicator.setVisibility(View.GONE);
                _issueProgressText.setText("");
                _downloadIndicator.setProgress(0);
                _downloadIndicator.setSecondaryProgress(0);
            }
        }
    }

    /**
     * Show the account Popup.
     */
    protected void showAccountPopup() {
        // Can be overridden by subclasses
    }

    /**
     * The issue is deleted only when the user answers yes; cancelling or answering no leaves the
     * controls untouched.
     */
    private void displayConfirmationPopup() {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, getResources().getString(R.string.issue_detail_confirm_delete_title),
                getResources().getString(R.string.issue_detail_confirm_delete_label), getResources().getString(R.string.yes), getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener() {

                    @Override
                    public void dialogResponse(final boolean positive, final Object source) {
                        if (positive) {
                            disableControl();
                            _controller.delete();
                        }
                    }

                    @Override
                    public void dialogCancelled(Object source) {
                        // Nothing to do
                    }
                }, null);
    }

    /**
     * Starts from the resource color and, when palette use is on and the context provides a
     * palette, asks the palette with that resource color as the fallback, so the result is never
     * left at 0.
     */
    private int getColor(int colorTheme) {
        int color = 0;
        if (colorTheme == LIGHT_COLOR) {
            color = getResources().getColor(R.color.app_solid_text_light_color);
        } else {
            color = getResources().getColor(R.color.app_solid_control_background_color);
        }

        if (_isPaletteEnable && getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
            if (colorTheme == LIGHT_COLOR) {
                color = paletteManagerInterface.getStoreKitPalette().getLightColor(getResources().getColor(R.color.app_solid_text_light_color));
            } else {
                color = paletteManagerInterface.getStoreKitPalette().getDarkColor(getResources().getColor(R.color.app_solid_control_background_color));
            }
        }
        return color;
    }

    /**
     * Applied at construction and again after each palette generation so the buttons follow the
     * latest colors.
     */
    private void setButtonTextColor() {
        int darkColor = getColor(DARK_COLOR);
        int lightColor = getColor(LIGHT_COLOR);
        int appLightColor = getResources().getColor(R.color.app_solid_text_light_color);

        // A ColorStateList uses the first state set that matches, so the disabled entry must come
        // before the empty catch-all; disabled buttons get light gray text and enabled ones the
        // dark color.
        int[][] states = new int[][] { new int[] { -android.R.attr.state_enabled }, new int[] {} };
        int[] colors = new int[] { 0xFFCCCCCC, darkColor };
        ColorStateList myColorList = new ColorStateList(states, colors);

        _buyControl.setTextColor(myColorList);
        _readControl.setTextColor(myColorList);
        _downloadControl.setTextColor(myColorList);
        _deleteControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);
        _cancelControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);

        _readPreviewControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);
        _getPreviewControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);

        _subscriptionControl.getBackground().setColorFilter(appLightColor, PorterDuff.Mode.SRC_ATOP);

        // The progress drawable must be a LayerDrawable with at least three layers, otherwise the
        // cast or getDrawable fails; the layers are tinted near-white, dark and light in that
        // order.
        LayerDrawable drawable = (LayerDrawable) _downloadIndicator.getProgressDrawable();
        Drawable first = drawable.getDrawable(0);
        Drawable second = drawable.getDrawable(1);
        Drawable third = drawable.getDrawable(2);

        first.setColorFilter(Color.rgb(250, 250, 250), PorterDuff.Mode.SRC_ATOP);
        second.setColorFilter(darkColor, PorterDuff.Mode.SRC_ATOP);
        third.setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Initialise la vue du background backgroundImage.
     */
    protected void initializePreviewBackground() {
        _backgroundImage.init("_issueDetailViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

            @Override
            public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                CloseableReference<Bitmap> bitmapRef = null;
                try {
                    // The blur writes into a new bitmap of the same size; a clone of the reference
                    // is returned and the local reference is closed in finally, so only the
                    // returned clone keeps the bitmap alive, and any exception makes the method
                    // return null.
                    bitmapRef = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    BitmapUtils.fastblur(getContext(), sourceBitmap, bitmapRef.get(), 12);
                    return CloseableReference.cloneOrNull(bitmapRef);
                } catch(Exception e) {
                    Log.d("HightlightIssue", "Exception while blurring bitmap");
                    e.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(bitmapRef);
                }
                return null;
            }

            @Override
            public void postProcess(Bitmap sourceBitmap, final Bitmap processedBitmap) {
                // The dark color falls back from dark muted to dark vibrant to the primary dark
                // resource, and the light color likewise falls back to the primary resource; both
                // are stored in the shared palette before listeners are notified and the button
                // colors are applied again.
                if (sourceBitmap != null && _isPaletteEnable) {
                    try {
                        Palette.from(sourceBitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                if (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
                                    StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
                                    int currentColor = getResources().getColor(R.color.app_solid_primary_dark_color);

                                    int dark = palette.getDarkMutedColor(palette.getDarkVibrantColor(currentColor));
                                    paletteManagerInterface.getStoreKitPalette().setDarkColor(dark);
                                    int color = getResources().getColor(R.color.app_solid_primary_color);
                                    int light = palette.getLightMutedColor(palette.getLightVibrantColor(color));
                                    paletteManagerInterface.getStoreKitPalette().setLightColor(light);

                                    paletteManagerInterface.getStoreKitPalette().notifyPaletteListener(palette);
                                    setButtonTextColor();
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Palette generation failures are ignored
                    }
                }
            }

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                return null;
            }
        });
        _backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Stops observing the issue before the children are removed, so no refresh runs against views
     * that are no longer attached.
     */
    @Override
    public void removeAllViews() {
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }
        super.removeAllViews();
    }

    /**
     * Each registration made for this view is undone here, and the flag marks that
     * onAttachedToWindow must restore them.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_issueKiosk != null) {
            _issueKiosk.removeObserver(_issueObserver);
        }
        if (_controller != null) {
            _controller.removeIssueDetailListener(this);
        }

        if (_subscriptionViewController != null) {
            _subscriptionViewController.finish();
        }
        _wasDetached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_issueKiosk != null) {
            _issueKiosk.addObserver(_issueObserver);
        }
        if (_wasDetached) {
            _wasDetached = false;
            if (_controller != null) {
                _controller.addIssueDetailListener(this);
            }
            // An update while detached may have registered the finished controller again.
            if (_subscriptionViewController != null) {
                _subscriptionViewController.finish();
            }
            _subscriptionViewController = new StoreKitSubscriptionViewController(getContext());
            if (_issueKiosk != null) {
                _subscriptionViewController.listenToSubscriptions(_issueKiosk.getTitleBundleId(), this);
            }
        }
    }

    @Override
    public void titleSubscriptionsOnGot(String titleId, Title title, List<Product> subscriptions, ConnectionError error) {
    }

    /**
     * Only ever hides the subscription button; a false answer leaves it as it was.
     */
    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean alreadySubscribed) {
        if (alreadySubscribed)
            _subscriptionControl.setVisibility(View.GONE);
    }

    @Override
    public void displaySubscriptionView(boolean display, String productId) {
        showSubscriptionButton(display);
    }

    @Override
    public void onPurchaseFailed(String requestId, String messageType, ConnectionError error) {
    }

    /**
     * A completed subscription purchase hides the button and tells the controller the issue is now
     * acquired through the subscription.
     */
    @Override
    public void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered) {
        _subscriptionControl.setVisibility(View.GONE);
        _controller.acquiredFromSubscription(_issueKiosk);
    }

    /**
     * Hiding only acts on a button that is currently visible, and then asks the subscription
     * controller again whether the title is already subscribed.
     */
    private void showSubscriptionButton(boolean showSubscriptionView) {
        if (showSubscriptionView) {
            _subscriptionControl.setEnabled(true);
            _subscriptionControl.setVisibility(View.VISIBLE);
        } else {
            if (_subscriptionControl.getVisibility() != View.GONE) {
                _askForRemove = true;
                _subscriptionControl.setVisibility(View.GONE);
                _subscriptionViewController.isAlreadySubscribedToTitle();
            }
        }
    }

    /**
     * Tablets get a popup for the title's subscriptions, while phones open
     * StoreKitSubscriptionActivity with the title bundle id in the extras.
     */
    public void displaySubscriptionView() {
        if (getResources().getBoolean(R.bool.app_is_tablet)) {
            final SubscriptionPopupView popupView = new SubscriptionPopupView(getContext());
            popupView.setTitleId(_issueKiosk.getTitleBundleId());
            popupView.showPopup();
        } else {
            final Intent intent = new Intent(getContext(), StoreKitSubscriptionActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString(SUBSCRIPTION_TITLE_ID_KEY, _issueKiosk.getTitleBundleId());
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String info, String details, DialogUtils.SimpleQuestionListener simpleQuestionListener) {
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog, 0, info, details, getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no), simpleQuestionListener, null);
    }

    /**
     * Get the date format for the title choice.
     */
    public static SimpleDateFormat getDateFormat(Context context) {
        if (sDateFormat == null) {
            String datePattern = context.getResources().getString(R.string.cell_date_format);
            try {
                sDateFormat = TextUtils.isEmpty(datePattern) ? new SimpleDateFormat() : new SimpleDateFormat(datePattern);
            } catch (Exception e) {
                e.printStackTrace();
                sDateFormat = new SimpleDateFormat();
            }
        }

        return sDateFormat;
    }

    /**
     * A restricted issue keeps its preview controls usable while the content and subscription
     * buttons are disabled, made unclickable and relabelled with the restricted text, since each
     * of them is a TextView.
     */
    public void setRestrictedAccessControls() {
        _readPreviewControl.setEnabled(true);
        _readPreviewControl.setClickable(true);
        
        _deletePreviewControl.setEnabled(true);
        _deletePreviewControl.setClickable(true);

        View[] restrictedControlList = new View[] { _readControl, _downloadControl, _buyControl, _deleteControl, _cancelControl, _subscriptionControl };

        for (final View control : restrictedControlList) {

            control.setClickable(false);
            control.setEnabled(false);

            if (control instanceof TextView) {
                ((TextView)control).setText(getResources().getString(R.string.issue_detail_restricted));
            }
        }
    }

    /**
     * Blocks further taps while a controller action runs; only the enabled flag changes and
     * visibility stays as it was.
     */
    public void disableControl() {

        View[] restrictedControlList = new View[] { _readControl, _downloadControl, _buyControl, _deleteControl, _cancelControl, _readPreviewControl,
                _deletePreviewControl, _subscriptionControl };

        for (final View control : restrictedControlList) {
            control.setEnabled(false);
        }
    }

    /**
     * A restricted issue that is not acquired gets its restricted controls again; otherwise all
     * eight controls are enabled without changing their visibility.
     */
    public void enableControl() {

        if (_issueKiosk != null && _issueKiosk.isRestrictedAccess() && !_issueKiosk.isAcquired()) {

            setRestrictedAccessControls();

        } else {

            View[] enabledControlList = new View[] { _readControl, _downloadControl, _buyControl, _deleteControl, _cancelControl, _readPreviewControl,
                    _deletePreviewControl, _subscriptionControl };

            for (View control : enabledControlList) {
                control.setEnabled(true);
            }

        }
    }

    /**
     * Builds the listener that sizes the cover view to the loaded image's shape.
     */
    private ControllerListener<ImageInfo> buildCoverController() {

        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo != null) {
                    // For example a 300 by 400 view has a ratio of 0.75; an 800 by 600 image with
                    // 1.33 is wider, so the view fills the width, while a 600 by 900 image with
                    // 0.67 makes it fill the height instead.
                    float viewRatio = (float) _issueCoverImage.getMeasuredWidth() / (float) _issueCoverImage.getMeasuredHeight();
                    float imageRatio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();

                    if (imageRatio > viewRatio) {
                        _issueCoverImage.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        _issueCoverImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        _issueCoverImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        _issueCoverImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    _issueCoverImage.setAspectRatio(imageRatio);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

            }

            @Override
            public void onFailure(String id, Throwable throwable) {

            }
        };

        return controllerListener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            enableControl();
        }
    }
}
