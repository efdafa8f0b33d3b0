/*
 * Runs a matching exercise in which drag items are dropped onto action zones. On preload it
 * resolves the zone and item ids from the description's couple map to sibling layout elements,
 * records each item's starting origin, and precomputes the best zones and the correct response
 * pattern for each item. The event well listener reports touches and collisions back through the
 * public methods, which mark a zone–item couple busy, run its actions and lay a coloured overlay
 * on the zone. Generic actions from the quiz drive showing answers, resetting, saving and loading
 * the busy couples through LEPersistance, and scoring. The busy list is the shared state that
 * check, scoring, saving and the highlights all read.
 */
package com.ralvavan.dp.reader.layoutelements.multipledragdrop;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz.SubmitResult;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ActionZoneDragItemData;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription.ZoneType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IGenActionExecutor with Map<String, String> results so that a GenActionDataParser can
 * hand parsed action data back through executeGenericParserResult.
 */
public class LEMultipleDragDrop extends LayoutElement<LEMultipleDragDropDescription> implements	IGenActionExecutor<Map<String, String>> {

	private static final String LOG_TAG = "DragNDrop_debug";
	/**
	 * When true, buildLEMap logs the couple map and getScores logs the busy couples and the submit
	 * result.
	 */
	private static boolean ACTIVE_DEBUG = false;

	/**
	 * Object id reported by getScores; set only when an elementQuizIdentifier action carries a
	 * "number" value, otherwise it stays 0.
	 */
	private int _elementNumber;
	/**
	 * Once an action sets it, it stays true, and onStart and resetAll apply it to the event well
	 * again.
	 */
	private boolean _stopEdition;
	/**
	 * Maps a zone id to a map of drag item id to couple data; it is taken from the description in
	 * buildLEMap, so it is null until onPreload has run.
	 */
	private HashMap<String, HashMap<String, ActionZoneDragItemData>> _allCouplesMap;
	private LEMultipleDragDropEventWellListener _eventWell = new LEMultipleDragDropEventWellListener(this);

	/**
	 * Couples currently placed. onCollisionDetection adds a couple only if it is not already
	 * present, and removal goes by drag item id. Insertion order sets the order of the save string
	 * and of the reported user answer.
	 */
	private List<ActionZoneDragItemData> _busyDataList = new ArrayList<ActionZoneDragItemData>();

	/**
	 * Item id to sibling element, filled only in buildLEMap; the value is null when the parent
	 * container has no child with that id.
	 */
	private HashMap<String, LayoutElement<?>> _leDragItemsMap = new HashMap<String, LayoutElement<?>>();
	private HashMap<String, LayoutElement<?>> _leActionZonesMap = new HashMap<String, LayoutElement<?>>();
	/**
	 * Unscaled origin of each item at preload, used by resetItem as the return target.
	 */
	private HashMap<String, Point> _startPositionsMap = new HashMap<String, Point>();

	// Contient par zone les couleurs de background qui s'ajoutent
	Map<String, List<ZoneHighlight>> _zonesHighlight = new HashMap<String, List<ZoneHighlight>>();

	/**
	 * Item id to every zone that ties for the highest non-negative score among that item's correct
	 * couples; items with no correct couple are absent.
	 */
	private Map<String, List<String>> _bestAnswersMap = new HashMap<String, List<String>>();
	/**
	 * Every correct couple as "item[.]zone", across all zones and not only the best ones.
	 */
	private List<String> _correctResponsesPattern = new ArrayList<String>();
	/**
	 * Number of items having at least one correct couple; getScores compares against it to decide
	 * isCorrect.
	 */
	private int _correctAnswersWithoutOccurences = 0;

	public LEMultipleDragDrop(Context context) {
		super(context);
	}

	/**
	 * The event well listener is flagged so that it accounts for the new scale.
	 */
	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		_eventWell.setScaleDirty();
	}

	@Override
	public void onPreload() {
		// buildAnswersMap reads the maps that buildLEMap fills, so the two calls must keep this
		// order.
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());
		buildLEMap();
		buildAnswersMap();
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
		// Re-register the event well listener so that drag and drop keeps receiving events
		EventWellLayout.getInstance(_parentLayoutContainer.getContext()).removeViewToReceiveEvents(_eventWell);
		EventWellLayout.getInstance(_parentLayoutContainer.getContext()).addViewToReceiveEvents(_eventWell);
		// Pushes the stop-edition flag to the listener again after it has been registered anew.
		if (_stopEdition) {
			stopEdition(_stopEdition);
		}

	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	/**
	 * Resolves each zone id and item id to a child of the parent container. An item shared by
	 * several zones is registered once, on its first occurrence.
	 */
	private void buildLEMap() {
		_allCouplesMap = getLayoutElementDescription().getActionZonesDataMap().getMap();
		if (ACTIVE_DEBUG) {
			// DEBUG all couples
			for (Entry<String, HashMap<String, ActionZoneDragItemData>> data : _allCouplesMap.entrySet()) {
				Log.d(LOG_TAG, "ZoneID=" + data.getKey() + " can contain :");
				Map<String, ActionZoneDragItemData> map = data.getValue();
				for (Entry<String, ActionZoneDragItemData> res : map.entrySet()) {
					Log.d(LOG_TAG, "   DragItemId=" + res.getKey() + " : Couple(" + res.getValue().toString() + ")");
				}
			}
		}

		HashMap<String, LayoutElement<?>> containerLEMap = getLayoutContainerParent().getChildrenCollection();
		for (String actionZoneId : _allCouplesMap.keySet()) {
			// Zones with a null item map are skipped entirely, so neither they nor their items are
			// registered from that entry.
			if (_allCouplesMap.get(actionZoneId) != null) {
				if (!_leActionZonesMap.containsKey(actionZoneId)) {
					_leActionZonesMap.put(actionZoneId, containerLEMap.get(actionZoneId));
				}
				for (String itemId : _allCouplesMap.get(actionZoneId).keySet()) {
					if (!_leDragItemsMap.containsKey(itemId)) {
						_leDragItemsMap.put(itemId, containerLEMap.get(itemId));
						// Items without bounds get no start position entry.
						if (_leDragItemsMap != null && _leDragItemsMap.get(itemId) != null && _leDragItemsMap.get(itemId).getBounds() != null) {
							Point leOrigin = _leDragItemsMap.get(itemId).getBounds().origin;
							// A new Point copies the coordinates, so later writes to the bounds
							// origin at the end of an animation leave the stored start unchanged.
							_startPositionsMap.put(itemId, new Point(leOrigin.x, leOrigin.y));
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the best answers map and the correct responses pattern.
	 * <p>
	 * A response pattern should look like :
	 * <p>
	 * fromCard1[.]loc4[,]fromCard1[.]loc4
	 * <p>
	 * Needed to know
	 * <p>
	 * - Is the answer correct (correct response pattern is found) <br>
	 * - In this domain find the best score <br>
	 * - Deal with multiple occurrences <br>
	 */
	private void buildAnswersMap() {
		if (_allCouplesMap == null || _leDragItemsMap == null || _leActionZonesMap == null || _bestAnswersMap == null
				|| _correctResponsesPattern == null) {
			// An explicit exception makes a call made before the maps exist fail at once.
			throw new NullPointerException("LEMultipleDrag&Drop : buildAnswersMap() => Some DragNDrop map aren't initialized !");
		}

		// Example: item A with correct couples z1 (score 2) and z2 (score 2) and an incorrect z3
		// (score 5) gets best zones [z1, z2]. The pattern gains A[.]z1 and A[.]z2, and the counter
		// rises by one.
		for (String itemId : _leDragItemsMap.keySet()) {
			double score = 0;
			List<String> bestZones = new ArrayList<String>();
			for (String zoneId : _leActionZonesMap.keySet()) {
				// The inner map cannot be null here, because buildLEMap only registers zones whose
				// map is non-null.
				ActionZoneDragItemData action = _allCouplesMap.get(zoneId).get(itemId);
				if (action != null && action.isCorrect()) {
					// Negative scores are clamped to 0. Since score starts at 0, a correct couple
					// scoring 0 or less still becomes a best zone through the tie branch.
					double scoreTmp = Math.max(0, action.getScore());
					if (scoreTmp > score) {
						bestZones.clear();
						bestZones.add(zoneId);
						score = scoreTmp;
					} else if (scoreTmp == score) {
						bestZones.add(zoneId);
					}
					// Added for every correct couple, whatever its score, so the pattern can hold
					// several entries per item.
					_correctResponsesPattern.add(itemId + "[.]" + zoneId);
				}
			}
			if (!bestZones.isEmpty()) {
				_correctAnswersWithoutOccurences++;
				_bestAnswersMap.put(itemId, bestZones);
			}
		}
	}

	/* Methods called by eventWell listener */
	/**
	 * Try to find which layout element is touched by the gesture
	 * 
	 * @param screenCoords
	 * @return
	 */
	public String findTouchedLE(Point screenCoords) {
		String nearestLE = null;
		// This starting value is never compared, because the first hit overwrites it.
		double minSquareDistance = 0;

		for (Entry<String, LayoutElement<?>> leEntry : _leDragItemsMap.entrySet()) {
			if (leEntry.getValue() != null && leEntry.getValue().getEventWellListener().isContainsGesture(screenCoords)) {
				if (nearestLE == null) {
					nearestLE = leEntry.getKey();
					// Squared distances keep the ordering without a square root. For example, hits
					// at 25 and 9 select the second item.
					minSquareDistance = getSquareDistancePointLE(screenCoords, leEntry.getValue());
				} else {
					double leDist = getSquareDistancePointLE(screenCoords, leEntry.getValue());
					if (leDist < minSquareDistance) {
						nearestLE = leEntry.getKey();
						minSquareDistance = leDist;
					}
				}
			}
		}

		return nearestLE;
	}

	/**
	 * Get the drag item id of the specified layout element
	 * 
	 * @param le
	 * @return
	 */
	private String getLEId(LayoutElement<?> le) {
		String id = null;
		for (String itemId : _leDragItemsMap.keySet()) {
			if (le == _leDragItemsMap.get(itemId)) {
				id = itemId;
				break;
			}
		}
		return id;
	}

	/**
	 * Get the squared distance between the point (x,y) and the center of the
	 * specified layout element
	 * 
	 * @param screenCoords
	 * @param le
	 * @return
	 */
	public double getSquareDistancePointLE(Point screenCoords, LayoutElement<?> le) {
		// Uses the element's on-screen rectangle. For example, a centre at (3,4) and a touch at
		// (0,0) give 9 + 16 = 25.
		Point leCenter = le.getRectInScreenPhone().getCenter();

		double xSquare = leCenter.x - screenCoords.x;
		xSquare *= xSquare;

		double ySquare = leCenter.y - screenCoords.y;
		ySquare *= ySquare;

		return xSquare + ySquare;
	}

	/**
	 * Set a new bounds inside the bounds of this layoutElementContainer
	 * 
	 * @param le
	 */
	public void setLegalBounds(LayoutElement<?> le) {
		Rect leBounds = le.getBounds();
		Rect thisBounds = getBounds();

		if (leBounds.origin.x < thisBounds.origin.x) {
			leBounds.origin.x = thisBounds.origin.x;
		} else if ((leBounds.origin.x + leBounds.size.width) > (thisBounds.origin.x + thisBounds.size.width)) {
			leBounds.origin.x = (thisBounds.origin.x + thisBounds.size.width) - leBounds.size.width;
		}

		if (leBounds.origin.y < thisBounds.origin.y) {
			leBounds.origin.y = thisBounds.origin.y;
		} else if ((leBounds.origin.y + leBounds.size.height) > (thisBounds.origin.y + thisBounds.size.height)) {
			leBounds.origin.y = (thisBounds.origin.y + thisBounds.size.height) - leBounds.size.height;
		}
	}

	/**
	 * Looks up the couple for this zone and item and does nothing if the item has no couple there.
	 * A couple already busy is ignored, so its actions and highlight fire once per placement.
	 */
	public void onCollisionDetection(LayoutElement<?> dragItem, String actionZoneId) {

		if (_allCouplesMap.get(actionZoneId) != null) {
			String dragItemId = getLEId(dragItem);

			ActionZoneDragItemData data = _allCouplesMap.get(actionZoneId).get(dragItemId);

			if (data != null && _busyDataList != null && !_busyDataList.contains(data)) {
				// The couple's actions run before it is marked busy and highlighted.
				performOnAveActions(data.getAveActionDescriptions());
				_busyDataList.add(data);
				addHighlight(data);
			}
		}
	}

	/**
	 * Elements that are not registered drag items are ignored.
	 */
	public void removeInBusyMap(LayoutElement<?> dragItem) {
		String dragItemId = getLEId(dragItem);
		if (dragItemId != null) {
			removeInBusyMap(dragItemId);
		}
	}

	/**
	 * Removes only the first busy couple for the item, matching by string content; its highlight
	 * is removed only when the list removal succeeds.
	 */
	public void removeInBusyMap(String dragItemId) {
		ActionZoneDragItemData toRemove = null;
		for (ActionZoneDragItemData data : _busyDataList) {
			if (data.getDragItemId().contentEquals(dragItemId)) {
				toRemove = data;
				break;
			}
		}

		if (toRemove != null) {
			boolean canRemove = _busyDataList.remove(toRemove);
			if (canRemove) {
				removeHighlight(toRemove.getActionZoneId(), toRemove.getDragItemId(), toRemove.getHighlightColor());
			}
		}
	}

	/**
	 * Add a color highlight on action zone's background
	 * 
	 * @param coupleItemZone
	 */
	private void addHighlight(ActionZoneDragItemData coupleItemZone) {
		LayoutElement leZone = _leActionZonesMap.get(coupleItemZone.getActionZoneId());
		if (leZone != null && coupleItemZone.hasHighlight()) {
			LinearLayout layoutHighlight = new LinearLayout(getContext());
			layoutHighlight.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutHighlight.setLayoutParams(params);
			layoutHighlight.setBackgroundColor(coupleItemZone.getHighlightColor());

			leZone.addView(layoutHighlight);

			// Add data to map highlight
			String zoneId = coupleItemZone.getActionZoneId();
			List<ZoneHighlight> zoneHighlights = _zonesHighlight.get(zoneId);
			ZoneHighlight newHighlight = new ZoneHighlight(coupleItemZone.getHighlightColor(), zoneId, coupleItemZone.getDragItemId(),
					layoutHighlight);
			// The list for a zone is created lazily on its first highlight.
			if (zoneHighlights == null) {
				zoneHighlights = new ArrayList<ZoneHighlight>();
			}
			zoneHighlights.add(newHighlight);
			_zonesHighlight.put(zoneId, zoneHighlights);

			// FadeIn animation
			Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
			// The overlay fades in over 2000 ms.
			fadeInAnimation.setDuration(2000);
			layoutHighlight.startAnimation(fadeInAnimation);
		}
	}

	/**
	 * Clear highlight from an itemDrop given inside the zone
	 * 
	 * @param zoneId
	 * @param itemId
	 */
	private void removeHighlight(String zoneId, String itemId, int color) {
		LayoutElement leZone = _leActionZonesMap.get(zoneId);
		if (leZone != null) {

			List<ZoneHighlight> highlights = _zonesHighlight.get(zoneId);

			if (highlights != null) {
				int position = 0;
				ZoneHighlight zoneHighlightToRemove = null;
				for (ZoneHighlight zoneHighlight : highlights) {
					// getHighlightColor returns an Integer that is unboxed, so this compares the
					// colour values numerically.
					if (zoneHighlight.getItemId().equals(itemId) && zoneHighlight.getHighlightColor() == color) {
						// position becomes 1 when a match is found, so the fade-out check below
						// succeeds only when the zone holds exactly one highlight.
						position++;
						zoneHighlightToRemove = zoneHighlight;
						break;
					}
				}

				if (zoneHighlightToRemove != null) {
					LinearLayout layoutHighlight = zoneHighlightToRemove.getLayoutHighlight();

					// FadeOut animation for last highlight
					if (position == highlights.size()) {
						Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
						fadeInAnimation.setDuration(1000);
						layoutHighlight.startAnimation(fadeInAnimation);
					}

					leZone.removeView(layoutHighlight);

					// Remove data to map highlight
					highlights.remove(zoneHighlightToRemove);
					_zonesHighlight.put(zoneId, highlights);
				}
			}
		}
	}

	/**
	 * Return the Id zone which is collided by the gesture
	 * 
	 * @param dragItem
	 * @return null if none
	 */
	public String getActionZoneCollided(LayoutElement<?> dragItem, ZoneType zoneType) {

		for (String s : _leActionZonesMap.keySet()) {
			ZoneType curType = ZoneType.UNDEFINED;
			if (_allCouplesMap.get(s) != null) {
				// The item id is looked up again for each zone with the linear identity scan.
				String dragItemId = getLEId(dragItem);
				if (_allCouplesMap.get(s).get(dragItemId) != null) {
					curType = _allCouplesMap.get(s).get(dragItemId).getZoneType();
				}
			}

			if ((ZoneType.HOOVER == curType || curType == zoneType)
					&& _leActionZonesMap.get(s).getBounds().contains(dragItem.getBounds().getCenter())) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, LayoutElement<?>> getLEMap() {
		return _leDragItemsMap;
	}

	/* Methods Called By Genaction manager */
	@Override
	public void executeGenAction(final AveGenAction genericAction) {

		if (genericAction.getActionName().equals("show")) {
			showAnswers();
		} else if (genericAction.getActionName().equals("reset")) {
			resetAll();
		} else if (genericAction.getActionName().equals("load")) {
			restoreState(true);
		} else if (genericAction.getActionName().equals("loadForCreation")) {
			restoreState(false);
		} else if (genericAction.getActionName().equals("save")) {
			saveState(true);
		} else if (genericAction.getActionName().equals("saveForCreation")) {
			saveState(false);
		} else if (genericAction.getActionName().equals("stopEdition")) {
			// The flag is kept so that onStart and resetAll can reapply it.
			_stopEdition = true;
			stopEdition(_stopEdition);
		}
	}

	/**
	 * Serialises the busy couples as "zone,item,colour;" per couple, e.g. "z1,a,5;z2,b,7;", and
	 * stores them under this element's id. Nothing is written when the user key is empty, and an
	 * empty busy list writes "".
	 */
	private void saveState(boolean saveAfterSaveClick) {

		String userKey = LEQuizz.getUserPersistanceKey();

		if (!TextUtils.isEmpty(userKey)) {

			String save = "";
			for (ActionZoneDragItemData couple : _busyDataList) {
				save += couple.getActionZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor();
				save += ";";
			}
			// The "_tmp_" key keeps creation-time state apart from the state saved after the save
			// click.
			String persistanceValue = "quizz_element_value_" + userKey;
			if (!saveAfterSaveClick) {
				persistanceValue = "quizz_element_value_tmp_" + userKey;
			}
			LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), persistanceValue, save);
		}
	}

	/**
	 * Compares the current couples with the saved ones. Example: current {A, B} and saved {B, C}
	 * give reset {A}, unchanged {B} and show {C}. Every current highlight is removed and the busy
	 * list is emptied first, so only the delayed collision pass marks couples busy again.
	 */
	private void restoreState(boolean restoreAfterLoadClick) {

		// Nothing happens when no drag items are registered or the user key is empty.
		if (_leDragItemsMap != null && _leDragItemsMap.size() > 0) {
			String userKey = LEQuizz.getUserPersistanceKey();

			if (!TextUtils.isEmpty(userKey)) {

				// Convertir couples courants en string
				List<String> couples = new ArrayList<String>();
				List<ActionZoneDragItemData> couplesToRemoved = new ArrayList<LEMultipleDragDropDescription.ActionZoneDragItemData>();
				for (ActionZoneDragItemData couple : _busyDataList) {
					couplesToRemoved.add(couple);
					couples.add(couple.getActionZoneId() + "," + couple.getDragItemId() + "," + couple.getHighlightColor());
					removeHighlight(couple.getActionZoneId(), couple.getDragItemId(), couple.getHighlightColor());
				}
				_busyDataList.removeAll(couplesToRemoved);

				String persistanceValue = "quizz_element_value_" + userKey;
				if (!restoreAfterLoadClick) {
					persistanceValue = "quizz_element_value_tmp_" + userKey;
				}

				String lastCouplesSaved = LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), persistanceValue, "");
				// Splitting an empty saved string yields a single empty element, which
				// restoreWithAnimation skips because it lacks three parts.
				List<String> lastCouples = new ArrayList<String>(Arrays.asList(lastCouplesSaved.split(";")));
				List<String> couplesToReset = new CopyOnWriteArrayList<String>(couples);
				couplesToReset.removeAll(lastCouples);
				List<String> couplesDoNotMove = new CopyOnWriteArrayList<String>(couples);
				couplesDoNotMove.removeAll(couplesToReset);
				List<String> couplesToShow = new CopyOnWriteArrayList<String>(lastCouples);
				couplesToShow.removeAll(couplesDoNotMove);

				restoreWithAnimation(couplesToReset, couplesToShow);
			}
		}
	}

	/**
	 * Items in couplesToReset are animated back to their start and their highlight is removed;
	 * items in couplesToShow are animated to the centre of their saved zone, followed by the
	 * delayed collision pass.
	 */
	private void restoreWithAnimation(List<String> couplesToReset, List<String> couplesToShow) {

		// Animation de reset
		for (String couple : couplesToReset) {
			String[] d = couple.split(",");
			if (d.length == 3) {
				String zoneId = d[0];
				String itemId = d[1];
				// A colour part that is not an integer throws NumberFormatException.
				int color = Integer.parseInt(d[2]);

				if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId)) {
					resetItem(itemId);
				}
				removeHighlight(zoneId, itemId, color);
			}
		}

		// Animation de show
		for (String couple : couplesToShow) {
			String[] d = couple.split(",");
			if (d.length == 3) {
				String zoneId = d[0];
				String itemId = d[1];
				if (!TextUtils.isEmpty(zoneId) && !TextUtils.isEmpty(itemId)) {
					// The target origin centres the item on the zone. For example, a zone centre
					// at (200,100) and an item of 40×20 give (180,90).
					Point toGo = new Point(_leActionZonesMap.get(zoneId).getBounds().getCenter().x
									- _leDragItemsMap.get(itemId).getBounds().size.width / 2,
							_leActionZonesMap.get(zoneId).getBounds().getCenter().y
									- _leDragItemsMap.get(itemId).getBounds().size.height / 2);
					startShowAnimation(_leDragItemsMap.get(itemId), toGo);
				}
			}
		}

		startCollisionDectectionAfterShowAnimation();
	}

	/**
	 * Animation to show all answer at the same times
	 */
	private void showAnswers() {

		if (_bestAnswersMap == null || _leDragItemsMap == null || _leActionZonesMap == null || _busyDataList == null) {
			Log.d(LOG_TAG, "Not initialized !");
			return;
		}

		for (Entry<String, List<String>> itemAndZones : _bestAnswersMap.entrySet()) {
			int indexOfZone = 0;
			// For multiple occurrence get the one of the player's answers
			if (itemAndZones.getValue().size() > 1) {
				for (ActionZoneDragItemData actionZone : _busyDataList) {
					// Iterate until user's answer's zone is found in multiple-occurrence zones
					if (itemAndZones.getKey().equals(actionZone.getDragItemId())) {
						String actionZoneId = actionZone.getActionZoneId();
						if (itemAndZones.getValue().contains(actionZoneId)) {
							indexOfZone = itemAndZones.getValue().indexOf(actionZoneId);
						}
						// Only the first busy couple found for the item is considered.
						break;
					}
				}
			}

			// launch an animation
			LayoutElement<?> actionZone = _leActionZonesMap.get(itemAndZones.getValue().get(indexOfZone));
			LayoutElement<?> dragItem = _leDragItemsMap.get(itemAndZones.getKey());

			Point toGo = new Point(actionZone.getBounds().getCenter().x - dragItem.getBounds().size.width / 2, actionZone.getBounds()
					.getCenter().y - dragItem.getBounds().size.height / 2);

			startShowAnimation(dragItem, toGo);
		}

		startCollisionDectectionAfterShowAnimation();
	}

	/**
	 * Animation to reset an item
	 * 
	 * @param dragItemId
	 *            The drag item id concerned by the resetting animation
	 */
	private void resetItem(String dragItemId) {
		LayoutElement<?> le = _leDragItemsMap.get(dragItemId);
		if (le != null) {
			Point startPos = new Point(_startPositionsMap.get(dragItemId).x * _parentScale, _startPositionsMap.get(dragItemId).y
					* _parentScale);
			startResetAnimation(le, startPos);
		}
	}

	/**
	 * Animation to reset all items
	 */
	private void resetAll() {
		for (String dragItemId : _startPositionsMap.keySet()) {
			resetItem(dragItemId);
		}

		// On clear les highlight
		for (Entry<String, List<ZoneHighlight>> zoneHighlight : _zonesHighlight.entrySet()) {
			LayoutElement leZone = _leActionZonesMap.get(zoneHighlight.getKey());
			if (leZone != null) {
				List<ZoneHighlight> zonesHighlight = zoneHighlight.getValue();
				if (zoneHighlight != null) {
					int numberOfHighlightColors = zonesHighlight.size();

					int maxRange = leZone.getChildCount();
					// Highlights were appended last, so they occupy the final N children. For
					// example, a zone with 3 children and 2 highlights calls removeViews(1, 2).
					int minRange = maxRange - numberOfHighlightColors;

					leZone.removeViews(minRange, numberOfHighlightColors);
				}
			}
		}
		_zonesHighlight.clear();

		_busyDataList.clear();

		// On remet l<edition si besoin
		if (_stopEdition) {
			stopEdition(true);
		}
	}

	/**
	 * Move an item to its initial position with an animation
	 * 
	 * @param le
	 * @param endPosition
	 */
	private void startResetAnimation(LayoutElement<?> le, Point endPosition) {
		DragDropTranslateAnimation translateAnimation = new DragDropTranslateAnimation(le, endPosition, 0, (float) (endPosition.x - le
				.getBounds().origin.x), 0, (float) (endPosition.y - le.getBounds().origin.y));
		translateAnimation.setDuration(1000);
		translateAnimation.setFillEnabled(true);

		le.startAnimation(translateAnimation);
	}

	/**
	 * Move an item from its initial position to a new position
	 * 
	 * @param le
	 * @param endPosition
	 */
	private void startShowAnimation(final LayoutElement<?> le, final Point endPosition) {
		float posX = (float) (endPosition.x - le.getBounds().origin.x);
		float posY = (float) (endPosition.y - le.getBounds().origin.y);

		TranslateAnimation translateAnimation = new TranslateAnimation(0, posX, 0, posY);
		translateAnimation.setDuration(1000);
		translateAnimation.setFillEnabled(true);

		le.startAnimation(translateAnimation);
		// getAnimation returns the animation started just above, so the listener is attached to
		// it.
		le.getAnimation().setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				_eventWell.setBlocKGesture(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				le.getBounds().origin.x = endPosition.x;
				le.getBounds().origin.y = endPosition.y;
				le.updateBounds();
				_eventWell.setBlocKGesture(false);
			}
		});
	}

	/**
	 * Detect the collision when we put dragItem on its bestAnswer's positions
	 */
	private void startCollisionDectectionAfterShowAnimation() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				for (Entry<String, List<String>> itemAndZones : _bestAnswersMap.entrySet()) {
					String key = itemAndZones.getKey();
					LayoutElement<?> dragItem = _leDragItemsMap.get(itemAndZones.getKey());
					String collidedZoneId = getActionZoneCollided(dragItem, ZoneType.DROP);
					if (collidedZoneId != null) {
						onCollisionDetection(dragItem, collidedZoneId);
					}
				}
			}
		}, 1100);
	}

	/**
	 * A translation that also acts as its own listener, blocking gestures during the move and
	 * committing endPosition to the child's bounds at the end. It also registers an
	 * AwaitingAnimationListener on the child that can relaunch it and report whether it has
	 * started.
	 */
	private class DragDropTranslateAnimation extends TranslateAnimation implements AnimationListener {

		private LayoutElement<?> _leChild;
		private Point _endPosition;
		private boolean _hasStarted;

		/**
		 * Constructor of an animation which require to specify a layout element as a child of current LayoutElement. Not allow to change
		 * parent.
		 * 
		 * @param leChild
		 * @param endPosition
		 */
		public DragDropTranslateAnimation(LayoutElement<?> leChild, Point endPosition, float fromXDelta, float toXDelta, float fromYDelta,
				float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);

			_leChild = leChild;
			_endPosition = endPosition;
			_hasStarted = false;

			setAnimationListener(this);
			_leChild.setAwaitingAnimationListener(new AwaitingAnimationListener() {

				@Override
				public void launchAnimation() {
					_leChild.startAnimation(DragDropTranslateAnimation.this);
				}

				@Override
				public boolean hasStarted() {
					return _hasStarted;
				}
			});
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			_leChild.getBounds().origin.x = _endPosition.x;
			_leChild.getBounds().origin.y = _endPosition.y;
			_leChild.updateBounds();
			_eventWell.setBlocKGesture(false);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// Recorded so that the awaiting listener's hasStarted can report it.
			_hasStarted = true;
			_eventWell.setBlocKGesture(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Methods Called by Genaction manager
	 */
	@Override
	public void executeGenAction(View Sender, AveGenAction genericAction) {
		if (genericAction.getActionName().equals("check")) {
			check(Sender);
		} else if (genericAction.getActionName().equals("getScore")) {
			getScores(Sender);
		} else if (genericAction.getActionName().equals("elementQuizIdentifier")) {
			Runnable parserRunnable = new Runnable() {

				@Override
				public void run() {
					// get num : to get the exact element true and false result, identifier mandatory for an element LEQuizz
					GenActionDataParser parser = new GenActionDataParser(genericAction);
					parser.setIGenActionExecutor(LEMultipleDragDrop.this);
					parser.execute();
				}
			};

			_handler.post(parserRunnable);
		} else {
			executeGenAction(genericAction);
		}
	}

	@Override
	public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
		if (genericAction.getActionName().equals("elementQuizIdentifier") && actionData != null && actionData.size() > 0) {

			Map<String, String> data = actionData.get(0);
			if (data != null && data.size() > 0 && data.get("number") != null) {
				_elementNumber = Integer.valueOf(data.get("number"));
			}
		}
	}

	/**
	 * Called by check Aveaction to check if answers of the user are correct or not
	 * 
	 * @param Sender
	 */
	private void check(View Sender) {

		if (Sender instanceof LEQuizz) {
			int correctsAnswersCount = 0;
			int incorrectAnswersCount = 0;
			for (String actionZoneId : _leActionZonesMap.keySet()) {
				for (ActionZoneDragItemData toCheck : _busyDataList) {
					if (toCheck.getActionZoneId().contentEquals(actionZoneId) && toCheck.isCorrect()) {
						correctsAnswersCount++;
					} else if (toCheck.getActionZoneId().contentEquals(actionZoneId) && !toCheck.isCorrect()) {
						incorrectAnswersCount++;
					}
				}
			}

			((LEQuizz) Sender).setCheckResult(correctsAnswersCount, correctsAnswersCount + incorrectAnswersCount);
		}
	}

	/**
	 * Called by getScore Aveaction : get user total score for items and return it
	 * 
	 * @param Sender
	 *            the Quiz asking for score
	 */
	private void getScores(View Sender) {
		if (ACTIVE_DEBUG) {
			Log.d(LOG_TAG, "All scores (TotalMinScore:" + _layoutElementDescription.getMinScore() + ", TotalMaxScore:"
					+ _layoutElementDescription.getMaxScore() + ") :");
			for (ActionZoneDragItemData action : _busyDataList) {
				Log.d(LOG_TAG, "  " + action.toString());
			}
		}

		/* TinCan API */
		Map<String, Object> patternTincan = new HashMap<String, Object>();
		List<String> userResponses = new ArrayList<String>();

		String userAnswer = "";
		boolean isCorrect = false;
		double totalScore = 0;
		double maxScore = 0f;
		double minScore = 0f;

		patternTincan.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MATCHING");
		patternTincan.put("source", ((LEMultipleDragDropDescription) getLayoutElementDescription()).getSourceItems());
		patternTincan.put("target", ((LEMultipleDragDropDescription) getLayoutElementDescription()).getTargetZones());
		patternTincan.put("responsePattern", _correctResponsesPattern);

		for (ActionZoneDragItemData action : _busyDataList) {

			if (!TextUtils.isEmpty(userAnswer)) {
				userAnswer += "[,]";
			}

			if (action.isCorrect()) {
				maxScore += Math.max(0, action.getScore());
			} else {
				minScore += Math.min(action.getScore(), 0);
			}

			// TinCan API
			String couple = action.getDragItemId() + "[.]" + action.getActionZoneId();
			userAnswer += couple;
			userResponses.add(couple);
		}
		totalScore = maxScore + minScore;

		// TinCan API Verifier si le schema est complet ou non
		int numberOfCorrectAnswers = _correctResponsesPattern.size();
		List<String> correctResponses = new ArrayList<String>(_correctResponsesPattern);
		// removeAll drops every occurrence of a matched couple from the copy.
		correctResponses.removeAll(userResponses);
		if (correctResponses.size() == (numberOfCorrectAnswers - _correctAnswersWithoutOccurences)) {
			isCorrect = true;
		}

		SubmitResult result = new SubmitResult();
		result.setScore(totalScore);
		result.setIsCorrect(isCorrect);
		result.setRequireScore(true);
		result.setQuestion(getLayoutElementDescription().getQuestion());
		result.setDisplayName(getLayoutElementDescription().getDisplayName());
		result.setMaxScore(getLayoutElementDescription().getMaxScore());
		result.setMinScore(getLayoutElementDescription().getMinScore());
		result.setResultsNames(userAnswer);
		result.setObjectId("" + _elementNumber);
		// The result counts as completed once at least one couple is placed.
		result.setIsCompleted(!TextUtils.isEmpty(result.getResultsNames()));
		result.setInteractionPattern(patternTincan);

		if (ACTIVE_DEBUG) {
			Log.d(LOG_TAG, result.toString());
		}

		((LEQuizz) Sender).addScoreToSubmit(result);
	}

	/**
	 * Record of one overlay view laid on a zone for a given item and colour. equals compares the
	 * three fields with ==, and hashCode adds the hashes of the fields.
	 */
	private class ZoneHighlight {
		private String _zoneId;
		private String _itemId;
		private Integer _highlightColor;
		private LinearLayout _layoutHighlight;

		public ZoneHighlight(Integer color, String zoneId, String itemId, LinearLayout layoutHighlight) {
			_highlightColor = color;
			_zoneId = zoneId;
			_itemId = itemId;
			_layoutHighlight = layoutHighlight;
		}

		public String getZoneId() {
			return _zoneId;
		}

		public void setZoneId(String zoneId) {
			_zoneId = zoneId;
		}

		public String getItemId() {
			return _itemId;
		}

		public void setItemId(String itemId) {
			_itemId = itemId;
		}

		public Integer getHighlightColor() {
			return _highlightColor;
		}

		public void setHighlightColor(Integer highlightColor) {
			_highlightColor = highlightColor;
		}

		public LinearLayout getLayoutHighlight() {
			return _layoutHighlight;
		}

		public void setLayoutHighlight(LinearLayout layoutHighlight) {
			_layoutHighlight = layoutHighlight;
		}

		@Override
		public boolean equals(Object zh) {
			boolean equal = false;
			if (zh instanceof ZoneHighlight) {
				ZoneHighlight zoneHighlight = (ZoneHighlight) zh;
				if (zoneHighlight.getItemId() == _itemId && zoneHighlight.getZoneId() == _zoneId
						&& zoneHighlight.getHighlightColor() == _highlightColor) {
					equal = true;
				} else {
					equal = false;
				}
			}
			return equal;
		}

		@Override
		public int hashCode() {
			return _itemId.hashCode() + _zoneId.hashCode() + _highlightColor.hashCode();
		}
	}

	/**
	 * Stores the flag and forwards it to the event well listener.
	 */
	private void stopEdition(boolean stopEdition) {

		_stopEdition = stopEdition;
		_eventWell.setStopEdition(stopEdition);
	}
}
