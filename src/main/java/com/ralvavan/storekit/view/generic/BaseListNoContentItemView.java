/*
 * Shows an icon and a message for a list that has nothing to display, choosing between a
 * connection-problem message and an empty-content message. Every constructor inflates the same
 * layout through init. updateModel then picks the text and icon from the device's connection state
 * and from a pair holding an error type and an optional message. The two setters override the text
 * and icon directly.
 */
package com.ralvavan.storekit.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.Internet;

public class BaseListNoContentItemView extends FrameLayout implements
		StoreKitGenericItemInterface<Pair<ConnectionError.ConnectionErrorType, String>> {

	@SuppressWarnings("unused")
	public static final String TAG = "BaseListNoContentItemView";

	/** No content icon */
	protected ImageView _noContentIcon;

	/** No content text */
	protected TextView _noContentText;

	public BaseListNoContentItemView(Context context) {
		this(context, null);
	}

	public BaseListNoContentItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BaseListNoContentItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// init must run in every constructor so _noContentIcon and _noContentText exist before
		// updateModel or the setters use them.
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseListNoContentItemView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	public void updateModel(Pair<ConnectionError.ConnectionErrorType, String> item) {
		// Connection problems take priority over any message: no network, NoConnectionError or
		// NoSessionError all show the connection text. Example: a pair of NoError and "Nothing
		// yet" shows "Nothing yet" with the no_content icon, because a non-null message is checked
		// before NoError. A null item on a working connection leaves the current text and icon
		// unchanged, and so does another error type with no message.
		boolean isConnexionError = !Internet
				.checkInternetConnection(getContext());
		isConnexionError |= (item != null && ConnectionError.ConnectionErrorType.NoConnectionError == item.first);

		if (isConnexionError
				|| (item != null && ConnectionError.ConnectionErrorType.NoSessionError == item.first)) {
			_noContentText
					.setText(R.string.afsmt_empty_content_caused_by_connection);
			_noContentIcon.setImageResource(R.drawable.no_connexion);
		} else if (item != null && item.second != null) {
			_noContentText.setText(item.second);
			_noContentIcon.setImageResource(R.drawable.no_content);
		} else if (item != null && ConnectionError.ConnectionErrorType.NoError == item.first) {
			_noContentText.setText(R.string.afsmt_empty_content);
			_noContentIcon.setImageResource(R.drawable.no_content);
		}
	}

	/**
	 * Init layout
	 */
	private void init() {
		// The inflated children are attached to this view, which then fills its parent in both
		// directions.
		LayoutInflater.from(getContext()).inflate(
				R.layout.item_view_storekit_no_content, this, true);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		_noContentIcon = (ImageView) findViewById(R.id.no_content_icon);

		_noContentText = (TextView) findViewById(R.id.no_content_text);
	}

	/**
	 * Set custom no content text
	 */
	public void setNoContentText(String noContentText) {
		_noContentText.setText(noContentText);
	}

	/**
	 * Set custom no content icon
	 */
	public void setNoContentIcon(int noContentIcon) {
		// -1 means no icon, so the drawable is cleared instead of looking up a resource.
		if (noContentIcon == -1){
			_noContentIcon.setImageDrawable(null);
		} else {
			_noContentIcon.setImageResource(noContentIcon);
		}
	}
}
