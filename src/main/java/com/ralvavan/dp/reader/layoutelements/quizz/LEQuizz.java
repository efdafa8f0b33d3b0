/*
 * Turns a set of child layout elements into a quiz: it forwards generic actions to each child,
 * adds up the check counts and scores the children report back, and submits the results to the web
 * server listener as a start, per-question and end sequence of maps. Attempt state (type and
 * remaining tries) and per-user flags are read in onPreload, updated on each submit and written
 * back through LEPersistance. The lifecycle order matters: onPreload sets the user key and attempt
 * state that onLoad, onStart, onDestroy and submitEducationScoreController rely on, and onLoad
 * fills the static fields used by the static persistence helpers.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child elements are addressed only by the IDs in getLayoutElementIds. They answer a check by
 * calling setCheckResult and a getScore by calling addScoreToSubmit, and both counts are summed
 * right after the forwarding call returns. executeGenericParserResult is empty, so parsed action
 * data is ignored.
 */
public class LEQuizz extends LayoutElement<LEQuizzDescription> implements IGenActionExecutor<Map<String, String>> {

    /**
     * Action names handled in executeGenAction or sent to the children. elementQuizIdentifier,
     * stopEdition and getScore are only sent to children and never matched on input.
     */
    public static final String GEN_ACTION_TYPE_CHECK = "check";
    public static final String GEN_ACTION_TYPE_SHOW = "show";
    public static final String GEN_ACTION_TYPE_SUBMIT = "submit";
    public static final String GEN_ACTION_TYPE_RESET = "reset";
    public static final String GEN_ACTION_TYPE_RESET_SELECTION = "resetSelection";
    public static final String GEN_ACTION_TYPE_LOAD = "load";
    public static final String GEN_ACTION_TYPE_SAVE = "save";
    public static final String GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER = "elementQuizIdentifier";
    public static final String GEN_ACTION_TYPE_LOAD_FOR_CREATION = "loadForCreation";
    public static final String GEN_ACTION_TYPE_SAVE_FOR_CREATION = "saveForCreation";
    public static final String GEN_ACTION_TYPE_STOP_EDITION = "stopEdition";
    public static final String GEN_ACTION_TYPE_GETSCORE = "getScore";

    private static final boolean QUIZ_DEBUG = false;
    private static final boolean QUIZ_DEBUG_NO_SEND_TO_TINCAN = false;

    public static final int DEFAULT_ANIMATION_DURATION = 1000;
    public int _numberOfElements = 0;

    /**
     * Base spacing in pixels for the result popup. Rows use twice this value on the left and right
     * and once on top.
     */
    private int _popupMargin;
    /**
     * Holds one entry per setCheckResult call during a check. It is cleared at the start of every
     * check so counts never carry over.
     */
    private List<QuizzAnswerResult> _answersResult;
    private PopupWindow _checkPopup;
    /**
     * Filled through addScoreToSubmit while getScore is forwarded, and cleared before each submit.
     */
    private List<SubmitResult> _scoreToSubmit;
    /**
     * Set only when the restored attempt type is NoMoreAttempt. onStart then sends stopEdition to
     * every child.
     */
    private boolean _stopEdition = false;
    /**
     * This static is shared by all LEQuizz instances and holds the context of the most recent
     * onLoad. removePersistance and addPersistance do nothing until it is set.
     */
    private static Context _context;
    private AlertDialog _missingDialog;
    /**
     * Static element ID and user key taken from the most recently loaded or preloaded quiz. Static
     * methods use them without an instance.
     */
    private static String _layoutDescId;
    private static String _userPersistanceKey;
    /**
     * Static guard so only the first started quiz shows the missing-information dialog. onDestroy
     * clears it.
     */
    public static boolean DO_NOT_SHOW_POPUP = false;
    /**
     * Reset button element paired with its actions. A load runs them first so the answers are
     * cleared before new ones are loaded.
     */
    private Pair<LayoutElement, List<AveActionDescription>> _resetButtonID;
    private WebServerControllerListener _webServerControllerListener;
    /**
     * Tries left: -1 means infinite, 0 means no more. It is persisted under the quizz_attempt_key_
     * entry.
     */
    private int _remainingTries;
    private AttemptType _attemptType;

    /**
     * One-shot flag: when true, the next RESET reaching executeGenAction is not forwarded, and the
     * flag is cleared either way.
     */
    boolean _resetForLoad = false;

    /**
     * Default constructor
     *
     * @param context
     */
    public LEQuizz(Context context) {
        super(context);

        // Ten density-independent pixels converted for the current screen, giving the popup
        // spacing unit.
        _popupMargin = Pixels.convertDipsToPixels(10);
        _answersResult = new ArrayList<LEQuizz.QuizzAnswerResult>();
        _scoreToSubmit = new ArrayList<SubmitResult>();
        _numberOfElements = 0;
    }


    @Override
    public void onPreload() {
        // The actor mail is the per-user key. It is stored in the static field so
        // getUserPersistanceKey and the static helpers see it later.
        _userPersistanceKey = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData().getActorMail();

        //Get Number of remaining attempt
        int maxAttemptsRetrieved = _layoutElementDescription.getMaxAttempt();
        // Reads the saved attempt type message for this element and user. An empty value means
        // nothing was saved yet.
        String attemptMessage = LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + _userPersistanceKey, "");
        if (!TextUtils.isEmpty(attemptMessage)) {
            // getByMessage throws IllegalArgumentException when the saved string matches no
            // AttemptType message.
            _attemptType = AttemptType.getByMessage(attemptMessage);
        }
        // Reads the saved remaining tries, falling back to the description's maximum when none
        // were saved.
        _remainingTries = LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + _userPersistanceKey, maxAttemptsRetrieved);

        // A restored type wins: infinite forces -1, no more forces 0 and stops edition, and first
        // or not-first keep the saved count. With nothing saved and maxAttempt 3 you get
        // FirstAttempt with 3 tries; with maxAttempt 0 you get InfiniteAttempt with -1.
        if (_attemptType != null) {
            if (_attemptType == AttemptType.InfiniteAttempt) {
                _remainingTries = -1;
            } else if (_attemptType == AttemptType.NoMoreAttempt) {
                _stopEdition = true;
                _remainingTries = 0;
            }
        } else if (maxAttemptsRetrieved <= 0) {
            _attemptType = AttemptType.InfiniteAttempt;
            _remainingTries = -1;
        } else {
            _attemptType = AttemptType.FirstAttempt;
            _remainingTries = maxAttemptsRetrieved;
        }
    }

    @Override
    public void onLoad() {
        //Check for first access : unique Key
        final String userExists = LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), "quiz_check_user_" + getUserPersistanceKey(), "");
        // Refreshes the statics so removePersistance and addPersistance act on this element and
        // the popup has a context.
        _context = getContext();
        _layoutDescId = getLayoutElementDescription().getID();

        // First access means no stored user, or a different one (compared case-insensitively). The
        // current key is then recorded and nothing is reloaded.
        if (TextUtils.isEmpty(userExists) || !userExists.equalsIgnoreCase(getUserPersistanceKey())) {
            //First access
            LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quiz_check_user_" + getUserPersistanceKey(), getUserPersistanceKey());
        } else {
            //Known user : reload the saved answers if needed
            final boolean mustLoad = LEPersistance.getInstance().getLEEntry(getLayoutElementDescription().getID(), "quiz_auto_save_" + getUserPersistanceKey(), false);
            // A known user gets saved answers back when a previous load left the auto-save flag
            // true or when the description is auto-saved.
            if (mustLoad || _layoutElementDescription.isAutoSaved()) {
                AveGenAction action = new AveGenAction(GEN_ACTION_TYPE_LOAD_FOR_CREATION);
                executeGenAction(action);
            }
        }

        // The flag is always set true after loading, so a later load for a known user reloads
        // answers unless removePersistance has cleared it in between.
        LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quiz_auto_save_" + getUserPersistanceKey(), true);
        // Numbering runs after any reload, so every child gets its index on each load.
        setElementChildrenIdentifier();
    }

    /**
     * Remove persistance flag of quizzes for the current user
     */
    public static void removePersistance() {
        // Clears the auto-save flag for the most recently loaded element, so its next load for a
        // known user skips the reload unless the description is auto-saved.
        if (_context != null && !TextUtils.isEmpty(_layoutDescId)) {
            LEPersistance.getInstance().addLEEntry(_layoutDescId, "quiz_auto_save_" + getUserPersistanceKey(), false);
        }
    }

    public static void addPersistance() {
        if (_context != null && !TextUtils.isEmpty(_layoutDescId)) {
            LEPersistance.getInstance().addLEEntry(_layoutDescId, "quiz_auto_save_" + getUserPersistanceKey(), true);
        }
    }

    /**
     * Get PersitanceKey
     *
     * @return String
     */
    public static String getUserPersistanceKey() {
        // An empty or null actor mail maps to the key "unknown", so persistence keys never end
        // with an empty suffix.
        return TextUtils.isEmpty(_userPersistanceKey) ? "unknown" : _userPersistanceKey;
    }

    @Override
    public void onStart() {

        // Restored NoMoreAttempt state locks the children as soon as the quiz starts.
        if (_stopEdition) {
            //Stop edition
            AveGenAction stopAction = new AveGenAction(GEN_ACTION_TYPE_STOP_EDITION);
            transfertAveAction(stopAction);
        }

        displayNumberOfAttempt();
        // The flag is set before the check, so even when nothing is missing the dialog is not
        // attempted again until onDestroy.
        if (!DO_NOT_SHOW_POPUP) {
            DO_NOT_SHOW_POPUP = true;
            missingInformations();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
        // Leaving the page forwards saveForCreation to every child, which pairs with the
        // loadForCreation sent by onLoad.
        AveGenAction action = new AveGenAction(GEN_ACTION_TYPE_SAVE_FOR_CREATION);
        executeGenAction(action);
    }

    @Override
    public void onDestroy() {
        // Dismisses any open result popup and missing-information dialog so neither outlives the
        // element.
        if (_checkPopup != null)
            _checkPopup.dismiss();

        if (_missingDialog != null) {
            _missingDialog.dismiss();
        }
        DO_NOT_SHOW_POPUP = false;

        // Writes the attempt state back for the next onPreload. onPreload must have run first,
        // because _attemptType is dereferenced here.
        LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + getUserPersistanceKey(), _attemptType.getMessageAttemptType());
        LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + getUserPersistanceKey(), _remainingTries);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // The listener is replaced only when the settings supply one, so an earlier listener is
        // kept when the new settings have none.
        if (getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
            _webServerControllerListener = getLayoutElementDescription().getReaderSettings().getWebServerControllerListener();
        }
    }

    private void transfertAveAction(AveGenAction genericAction) {
        // Copies the action once per child, setting that child's content ID on each copy, and
        // sends the whole batch in one performOnAveActions call.
        List<AveActionDescription> actionToExecute = new ArrayList<AveActionDescription>();
        for (String currentLayoutElementId : getLayoutElementDescription().getLayoutElementIds()) {
            AveGenAction current = new AveGenAction(genericAction);
            current.setContentId(currentLayoutElementId);
            actionToExecute.add(current);
        }

        performOnAveActions(actionToExecute);
    }

    private void setElementChildrenIdentifier() {
        // Gives each child its position in getLayoutElementIds order. With three children the
        // indexes are 0, 1 and 2.
        int count = 0;
        for (String currentLayoutElementId : getLayoutElementDescription().getLayoutElementIds()) {
            AveGenAction current = new AveGenAction(GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER);
            current.setContentId(currentLayoutElementId);
            current.setTypeId(GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER);
            // The index travels in the action XML as the number attribute of actionData.
            current.setActionXml("<action typeId=\"" + GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER + "\" name=\"" + GEN_ACTION_TYPE_ELEMENT_QUIZ_IDENTIFIER + "\"><actionData number=\"" + count + "\"/></action>");
            performOnAveAction(current);
            count++;
        }
    }

    // /////////////////////////////////////////////
    //
    // Gen actions overrides
    //
    // /////////////////////////////////////////////

    @Override
    public void executeGenAction(AveGenAction genericAction) {
        // save, saveForCreation, show, resetSelection and loadForCreation are forwarded to every
        // child unchanged.
        if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SAVE)) {
            transfertAveAction(genericAction);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SAVE_FOR_CREATION)) {
            transfertAveAction(genericAction);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SHOW)) {
            transfertAveAction(genericAction);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_RESET_SELECTION)) {
            transfertAveAction(genericAction);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_RESET)) {
            // A RESET is skipped once after a LOAD has set the flag, and the flag is cleared
            // whether or not the RESET was forwarded.
            if (_resetForLoad == false)
                transfertAveAction(genericAction);
            _resetForLoad = false;
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_LOAD)) {
            // With a reset button registered, its actions run before the load is forwarded, and
            // the flag is raised first so a RESET arriving here is not also forwarded to the
            // children.
            if (_resetButtonID != null) {
            _resetForLoad = true;
            _resetButtonID.first.performOnAveActions(_resetButtonID.second);
            }
            transfertAveAction(genericAction);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_LOAD_FOR_CREATION)) {
            transfertAveAction(genericAction);
        }
    }

    @Override
    public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
    }

    @Override
    public void executeGenAction(View sender, AveGenAction genericAction) {
        if (genericAction.getActionName().equals(GEN_ACTION_TYPE_CHECK)) {
            //Check Operation
            _answersResult.clear();
            // Children report through setCheckResult. Only results added before this forwarding
            // call returns are summed below.
            transfertAveAction(genericAction);

            int nbOfCorrectAnswers = 0;
            int nbOfQuestions = 0;
            for (QuizzAnswerResult currentResult : _answersResult) {
                // Null entries are skipped and do not count toward either total.
                if (currentResult != null) {
                    nbOfCorrectAnswers += currentResult.getCorrectAnswers();
                    nbOfQuestions += currentResult.getNbOfQuestions();
                }
            }

            if (_checkPopup != null)
                _checkPopup.dismiss();
            // Integer percent of correct answers, truncated. For example, 7 of 9 gives 77.77,
            // which becomes 77; with no questions the divisor becomes 1 and the result is 0.
            _checkPopup = buildPopupResult(nbOfCorrectAnswers, nbOfQuestions - nbOfCorrectAnswers, (int)((float)nbOfCorrectAnswers / Math.max(nbOfQuestions, 1) * 100));

            // The popup content is measured unconstrained so its size is known before placing it.
            _checkPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int pWidth = _checkPopup.getContentView().getMeasuredWidth();
            int pHeight = _checkPopup.getContentView().getMeasuredHeight();
            int vHeight = sender.getHeight();

            int[] location = new int[2];
            sender.getLocationOnScreen(location);
            // Shows the popup just below the sender, shifted left by a quarter of the popup's
            // width.
            _checkPopup.showAtLocation(sender, Gravity.NO_GRAVITY, location[0] - (pWidth / 4), location[1] + vHeight);
        } else if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SUBMIT)) {

            // get score
            _scoreToSubmit.clear();
            // Children answer getScore by calling addScoreToSubmit, which fills _scoreToSubmit
            // before it is submitted.
            AveGenAction getScoreAction = new AveGenAction(GEN_ACTION_TYPE_GETSCORE);
            transfertAveAction(getScoreAction);

            //submit results
            submitEducationScoreController(_scoreToSubmit);

        } else {
            // Every other action name falls through to the single-argument overload.
            executeGenAction(genericAction);
        }
    }

    public void setResetButtonID(Pair<LayoutElement, List<AveActionDescription>> resetButtonID) {
        _resetButtonID = resetButtonID;
    }

    private PopupWindow buildPopupResult(int correctAnswer, int incorrectAnswer, int percentResult) {
        // The popup cannot take focus or touches, so taps pass through it. It is closed by the
        // next check or by onDestroy.
        PopupWindow popupFolder = new PopupWindow(getContext());

        // Uses the static _context, so the popup background comes from the quiz that was loaded
        // last.
        popupFolder.setBackgroundDrawable(ContextCompat.getDrawable(_context, R.drawable.afdpreaderengine_popup_background));
        popupFolder.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupFolder.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupFolder.setOutsideTouchable(true);
        popupFolder.setFocusable(false);
        popupFolder.setTouchable(false);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listViewParams.setMargins(_popupMargin * 2, _popupMargin, _popupMargin * 2, 0);

        LinearLayout.LayoutParams listViewLastItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The last row also gets a bottom margin so the text does not touch the popup edge.
        listViewLastItemParams.setMargins(_popupMargin * 2, _popupMargin, _popupMargin * 2, _popupMargin);

        TextView purcentCorrectAnswer = new TextView(getContext());
        purcentCorrectAnswer
                .setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_percentresult, percentResult));
        purcentCorrectAnswer.setTextColor(Color.BLACK);

        TextView correctAnswerView = new TextView(getContext());
        correctAnswerView.setText(getResources()
                .getString(R.string.afdpreaderengine_lequizz_check_correctanswers, correctAnswer));
        correctAnswerView.setTextColor(Color.BLACK);

        TextView incorrectAnswerView = new TextView(getContext());
        incorrectAnswerView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_incorrectanswers,
                incorrectAnswer));
        incorrectAnswerView.setTextColor(Color.BLACK);

        rootLayout.addView(purcentCorrectAnswer, listViewParams);
        rootLayout.addView(correctAnswerView, listViewParams);
        rootLayout.addView(incorrectAnswerView, listViewLastItemParams);

        popupFolder.setContentView(rootLayout);

        return popupFolder;
    }

    /**
     * Set result on success/failed
     *
     * @param correctAnswer
     * @param nbOfQuestion
     */
    public void setCheckResult(int correctAnswer, int nbOfQuestion) {
        // Records one child's correct count and question count for the running check.
        QuizzAnswerResult answer = new QuizzAnswerResult(correctAnswer, nbOfQuestion);
        if (!_answersResult.contains(answer))
            _answersResult.add(answer);
    }

    /**
     * Number of correct answers for a set of questions
     */
    public class QuizzAnswerResult {

        /**
         * Per-child counts that the check loop adds together.
         */
        public int _correctAnswers;
        public int _nbOfQuestions;

        public QuizzAnswerResult(int correctAnswers, int nbOfQuestions) {
            super();
            this._correctAnswers = correctAnswers;
            this._nbOfQuestions = nbOfQuestions;
        }

        public int getCorrectAnswers() {
            return _correctAnswers;
        }

        public void setCorrectAnswers(int correctAnswers) {
            this._correctAnswers = correctAnswers;
        }

        public int getNbOfQuestions() {
            return _nbOfQuestions;
        }

        public void setNbOfQuestions(int answersCount) {
            this._nbOfQuestions = answersCount;
        }

    }

    private void displayNumberOfAttempt() {
        // Sends one setText action to each attempt box element listed in the description.
        for (String currentLayoutElementId : getLayoutElementDescription().getAttemptBoxesList()) {
            // Shows the word infinite for InfiniteAttempt, and the current remaining count
            // otherwise, including 0.
            final String attemptToDisplay = _attemptType == AttemptType.InfiniteAttempt ? "infinite" : Integer.toString(_remainingTries);

            final AveGenAction setTextAction = new AveGenAction("setText");
            setTextAction.setTypeId("setText");
            setTextAction.setActionXml("<action typeId=\"" + "setText" + "\" name=\"" + "setText" + "\"><actionData text=\"" + attemptToDisplay + "\"/></action>");
            setTextAction.setContentId(currentLayoutElementId);
            performOnAveAction(setTextAction);
        }
    }

    public void addScoreToSubmit(SubmitResult scores) {
        // Uses SubmitResult.equals, so a second result with the same display name and result names
        // as an earlier one is dropped.
        if (!_scoreToSubmit.contains(scores)) {
            _scoreToSubmit.add(scores);
        }
    }

    /**
     * Scales each scored child result to the quiz's own maximum, decides pass or fail against the
     * pass score, updates the attempt state, and sends start, per-score and end maps to a
     * QuizzWebServerControllerListener. Nothing is sent or changed unless such a listener is set.
     */
    public void submitEducationScoreController(List<SubmitResult> scores) {
        double totalScore = 0;
        double maxScore = 0;
        double minScore = 0;
        boolean requireScore = false;


        // Only results that require a score count toward the maximum used for scaling.
        for (SubmitResult currentScore : scores) {
            if (currentScore.requireScore()) {
                maxScore += currentScore.getMaxScore();
            }
        }
        //Security check
        maxScore = Math.max(0, maxScore);

        // Converts child points to quiz points. For example, a quiz max of 20 with two scored
        // children each max 5 gives a ratio of 20 / 10 = 2.
        double onePointRatio = (double) getLayoutElementDescription().getMaxScore() / maxScore;
        for (SubmitResult currentScore : scores) {
            if (currentScore.requireScore()) {
                // Scaled child minimums, capped at 0 below, so the reported minimum is never
                // positive.
                minScore += (currentScore.getMinScore() * onePointRatio);
            }
        }
        minScore = Math.min(0, minScore);

        for (SubmitResult currentScore : scores) {
            if (currentScore.requireScore()) {
                // In the same example, child scores of 4 and 3 add up to a total of 14.
                // requireScore becomes true once any scored child is present.
                totalScore += (currentScore.getScore() * onePointRatio);
                requireScore = true;
            }
        }

        if (_webServerControllerListener != null && _webServerControllerListener instanceof QuizzWebServerControllerListener) {

            SubmitResult quizzResult = new SubmitResult();
            quizzResult.setMaxScore(Math.max(0, (double) getLayoutElementDescription().getMaxScore()));
            quizzResult.setMinScore(minScore);
            quizzResult.setRequireScore(requireScore);

            // Passing means the scaled total reaches the pass score. In the example, a pass score
            // of 12 against 14 passes.
            final boolean achieveQuiz = (totalScore >= getLayoutElementDescription().getPassScore() ? true : false);

            // The submission goes ahead only if attempts are not exhausted and the quiz is passed,
            // tries remain, or tries are infinite.
            if ((_attemptType != AttemptType.NoMoreAttempt) && (achieveQuiz || _remainingTries > 0 || _attemptType == AttemptType.InfiniteAttempt)) {

                // Infinite mode keeps -1 tries, so this block runs only for counted attempts.
                if (_remainingTries > 0) {
                    if (_attemptType != AttemptType.InfiniteAttempt)
                        _remainingTries--;

                    // With counted tries this always marks NotFirstAttempt. For example, 3 tries
                    // fail once and leave 2, NotFirstAttempt.
                    if (_attemptType != AttemptType.InfiniteAttempt || !(_remainingTries > 0)) {
                        _attemptType = AttemptType.NotFirstAttempt;
                    }

                    // Exhausted tries or a pass end the attempts. For example, 1 try failing
                    // leaves 0, NoMoreAttempt.
                    if (((_attemptType != AttemptType.InfiniteAttempt && _remainingTries <= 0) || achieveQuiz)) {
                        _attemptType = AttemptType.NoMoreAttempt;
                    }
                }

                // start submit
                ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(LEQuizz.QuizzSubmitRequestType.startSubmit, null));

                // Sends one scoreSubmit map per collected child result, in the order they were
                // added.
                for (SubmitResult currentScore : scores) {
                    ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(LEQuizz.QuizzSubmitRequestType.scoreSubmit, currentScore));
                }

                // Without any scored child, the quiz is reported as correct and completed with a
                // score of 0.
                if (requireScore) {
                    quizzResult.setIsCorrect(achieveQuiz);
                    quizzResult.setScore(totalScore);
                    quizzResult.setIsCompleted(achieveQuiz || _attemptType == AttemptType.NoMoreAttempt);
                } else {
                    quizzResult.setIsCorrect(true);
                    quizzResult.setScore(0);
                    quizzResult.setIsCompleted(true);
                }

                // End submit
                ((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(LEQuizz.QuizzSubmitRequestType.endSubmit, quizzResult));

                // A pass or exhausted attempts lock every child against further edits.
                if (achieveQuiz || _attemptType == AttemptType.NoMoreAttempt) {
                    _attemptType = AttemptType.NoMoreAttempt;
                    //Stop edition
                    AveGenAction stopAction = new AveGenAction(GEN_ACTION_TYPE_STOP_EDITION);
                    transfertAveAction(stopAction);
                }

                //Display number of attempt
                displayNumberOfAttempt();

                // Persists the new state right away, not only on onDestroy.
                LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + getUserPersistanceKey(), _attemptType.getMessageAttemptType());
                LEPersistance.getInstance().addLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + getUserPersistanceKey(), _remainingTries);

                // Runs after the state is saved, so the chosen action list reflects the updated
                // attempt type.
                performEndActions(achieveQuiz);
            }
        }
    }

    /**
     * Picks the description's action list by outcome: a pass gives successActions, NotFirstAttempt
     * or InfiniteAttempt gives badTryActions, and anything else, such as NoMoreAttempt without a
     * pass, gives failActions. A missing or empty list runs nothing.
     */
    private void performEndActions(boolean hasAchievedQuiz) {
        String actionName = "";
        if (hasAchievedQuiz) {
            actionName = "successActions";
        } else if (_attemptType == AttemptType.NotFirstAttempt || _attemptType == AttemptType.InfiniteAttempt) {
            actionName = "badTryActions";
        } else {
            actionName = "failActions";
        }

        if (!TextUtils.isEmpty(actionName)) {
            final List<AveActionDescription> actionsToExecute = ((LEQuizzDescription) _layoutElementDescription).getAveActionDescriptionFromType(actionName);
            if (actionsToExecute != null && actionsToExecute.size() > 0) {
                performOnAveActions(actionsToExecute);
            }
        }
    }

    /**
     * Builds one dialog listing every empty connection or actor field, each on its own line below
     * a heading. Nothing is shown when all five are filled.
     */
    private void missingInformations() {
        QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();

        String lrsEndPoint = data.getEndPoint();
        String lrsUserName = data.getUserName();
        String lrsPassword = data.getPassword();
        String studentName = data.getActorName();
        String studentEmail = data.getActorMail();

        if (TextUtils.isEmpty(lrsEndPoint) || TextUtils.isEmpty(lrsUserName) || TextUtils.isEmpty(lrsPassword) || TextUtils.isEmpty(studentName) || TextUtils.isEmpty(studentEmail)) {
            String missing = _context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations);

            if (TextUtils.isEmpty(lrsEndPoint)) {
                missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_endpoint);
            }
            if (TextUtils.isEmpty(lrsUserName)) {
                missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_username);
            }
            if (TextUtils.isEmpty(lrsPassword)) {
                missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_password);
            }
            if (TextUtils.isEmpty(studentName)) {
                missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_name);
            }
            if (TextUtils.isEmpty(studentEmail)) {
                missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_email);
            }

            // The Ok button has no listener, so it only closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(_context);
            alert.setTitle(_context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations_title));
            alert.setMessage(missing);
            alert.setPositiveButton("Ok", null);

            _missingDialog = alert.create();
            _missingDialog.show();
        }
    }

    public enum QuizzSubmitRequestType {
        startSubmit, scoreSubmit, endSubmit
    }

    /**
     * Builds the map for one request. startSubmit uses the verb launched, scoreSubmit uses
     * answered and endSubmit uses completed, each appended to the verb base. score may be null
     * only for startSubmit, and for scoreSubmit it must not be null because its object ID is read.
     */
    public Map<String, Object> getMapToSubmit(QuizzSubmitRequestType type, SubmitResult score) {
        String display = "completed";
        String verbId = "http://adlnet.gov/expapi/verbs/";
        if (type == LEQuizz.QuizzSubmitRequestType.startSubmit) {
            display = "launched";
        } else if (type == LEQuizz.QuizzSubmitRequestType.scoreSubmit) {
            display = "answered";
        }
        verbId += display;

        QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();

        Map<String, Object> resultMap = new HashMap<String, Object>();
        //Credential
        resultMap.put("EDUCATION_DATAMAP_ENDPOINT", data.getEndPoint());
        resultMap.put("EDUCATION_DATAMAP_USERNAME", data.getUserName());
        resultMap.put("EDUCATION_DATAMAP_PASSWORD", data.getPassword());
        //Account
        resultMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", data.getAccountHomePage());
        resultMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME", data.getAccountName());
        //Student
        resultMap.put("EDUCATION_DATAMAP_ACTOR_NAME", data.getActorName());
        resultMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", data.getActorMail());

        //GroupingID
        String groupingID = "http://portal.example/app/com.example.reader";

        // The grouping ID is the same fixed value for every quiz.
        resultMap.put("EDUCATION_DATAMAP_GROUPING_ID", groupingID);

		/*
             * QUIZ ID
			 */
        if (type == LEQuizz.QuizzSubmitRequestType.startSubmit || type == LEQuizz.QuizzSubmitRequestType.endSubmit) {
            // The quiz uses its activity ID. A question uses the activity ID, a dash and the
            // child's object ID, and the quiz is named as its parent.
            resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId());
        } else {
            resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId() + "-" + score.getObjectId());
        }

		/*
		 * QUESTION ID
		 */
        if (type == LEQuizz.QuizzSubmitRequestType.scoreSubmit)
            resultMap.put("EDUCATION_DATAMAP_PARENT_ID", getLayoutElementDescription().getActivityId());

		/*
		 * QUIZ or Question description
		 */
        if (type != LEQuizz.QuizzSubmitRequestType.scoreSubmit) {
            // Quiz-level requests carry the activity name and description. The end request also
            // carries the tries left and the maximum, or infinite for both.
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", getLayoutElementDescription().getActivityName());
            resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription().getActivityDescription());

            if (type == LEQuizz.QuizzSubmitRequestType.endSubmit) {
                //Limit
                if (_attemptType == AttemptType.InfiniteAttempt) {
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
                } else {
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(_remainingTries));
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(getLayoutElementDescription().getMaxAttempt()));
                }
            }
        } else {
            // A question's description falls back through getQuestion, which already tries the
            // question, then the display name, then the object ID. Only if all of these are empty
            // does it use the activity ID and object ID.
            if (score != null) {
                //question name
                resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", score.getDisplayName());

                //question description
                if (!TextUtils.isEmpty(score.getQuestion())) {
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", score.getQuestion());
                } else {
                    String idToAdd = "";
                    if (score != null) {
                        idToAdd = "-" + score.getObjectId();
                    }
                    resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription().getActivityId() + idToAdd);
                }
            }
        }

        //Verb
        resultMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
        resultMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", display);

        //Score
        if (score != null) {
            //global result
            resultMap.put("EDUCATION_DATAMAP_RESULT_SUCESS", score.isCorrect());
            //interaction pattern
            resultMap.put("EDUCATION_DATAMAP_RESULT_REPONSE", score.getResultsNames());
            resultMap.put("EDUCATION_DATAMAP_RESULT_COMPLETION", score.isCompleted());
            // Score, min and max are added only when the result requires a score. Success,
            // response and completion are added for any non-null result.
            if (score.requireScore()) {
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE", score.getScore());
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", score.getMinScore());
                resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", score.getMaxScore());
            }
            // The per-question interaction pattern map is included only in scoreSubmit requests.
            if (type == LEQuizz.QuizzSubmitRequestType.scoreSubmit)
                //Tincan Interaction Pattern
                resultMap.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", score.getInteractionPattern());
        }
        return resultMap;
    }

    /**
     * One child's answer report, or the quiz-wide result built for endSubmit. Equality is based
     * only on display name and result names.
     */
    public static class SubmitResult {

        private double _score = 0;

        private double _minScore = 0;

        private double _maxScore = 0;

        /**
         * Results start as correct and not completed until a setter changes them.
         */
        private boolean _isCorrect = true;

        private boolean _isCompleted = false;

        private String _displayName = null;

        private String _question;

        private String _objectId;

        private String _resultsNames = null;

        /**
         * When false, this result is left out of the scaled maximum, minimum and total, and its
         * score fields are not sent.
         */
        private boolean _requireScore = false;

        private Map<String, Object> _interactionPattern = new HashMap<String, Object>();


        /**
         * @return the _interactionPattern
         */
        public Map<String, Object> getInteractionPattern() {
            return _interactionPattern;
        }

        /**
         * @param interactionPattern the _interactionPattern to set
         */
        public void setInteractionPattern(Map<String, Object> interactionPattern) {
            _interactionPattern = interactionPattern;
        }

        /**
         * @return the _score
         */
        public double getScore() {
            return _score;
        }

        /**
         * @param score the _score to set
         */
        public void setScore(double score) {
            _score = score;
        }

        /**
         * @return the _minScore
         */
        public double getMinScore() {
            return _minScore;
        }

        /**
         * @param minScore the _minScore to set
         */
        public void setMinScore(double minScore) {
            _minScore = minScore;
        }

        /**
         * @return the _maxScore
         */
        public double getMaxScore() {
            return _maxScore;
        }

        /**
         * @param maxScore the _maxScore to set
         */
        public void setMaxScore(double maxScore) {
            _maxScore = maxScore;
        }

        /**
         * @return the _isCorrect
         */
        public boolean isCorrect() {
            return _isCorrect;
        }

        /**
         * @param isCorrect the _isCorrect to set
         */
        public void setIsCorrect(boolean isCorrect) {
            _isCorrect = isCorrect;
        }

        /**
         * @return the _isCompleted
         */
        public boolean isCompleted() {
            return _isCompleted;
        }

        /**
         * @param isCompleted the _isCompleted to set
         */
        public void setIsCompleted(boolean isCompleted) {
            _isCompleted = isCompleted;
        }

        /**
         * @return the _question, else the _displayName, else the _objectId
         */
        public String getQuestion() {
            // For example, with no question and display name Q2, this returns Q2.
            String question = "";
            if (!TextUtils.isEmpty(_question))
                question = _question;
            else if (!TextUtils.isEmpty(_displayName))
                question = _displayName;
            else
                question = getObjectId();

            return question;
        }

        /**
         * @param question the _question to set
         */
        public void setQuestion(String question) {
            _question = question;
        }

        /**
         * @return the _objectId
         */
        public String getObjectId() {
            return _objectId;
        }

        /**
         * @param elementId the _objectId to set
         */
        public void setObjectId(String elementId) {
            _objectId = elementId;
        }

        /**
         * @return the _displayName, or the _question when no display name is set
         */
        public String getDisplayName() {
            // Mirrors getQuestion's fallback in the other direction, and returns null or empty
            // when both are empty.
            if (TextUtils.isEmpty(_displayName) && !TextUtils.isEmpty(_question)) {
                return _question;
            }
            return _displayName;
        }

        /**
         * @param displayName the _displayName to set
         */
        public void setDisplayName(String displayName) {
            _displayName = displayName;
        }

        /**
         * @return the _resultsNames
         */
        public String getResultsNames() {
            return _resultsNames;
        }

        /**
         * @param resultsNames the _resultsNames to set
         */
        public void setResultsNames(String resultsNames) {
            _resultsNames = resultsNames;
        }

        /**
         * @return true if score is required
         */
        public boolean requireScore() {
            return _requireScore;
        }

        /**
         * @param requireScore true if score is required
         */
        public void setRequireScore(boolean requireScore) {
            _requireScore = requireScore;
        }

        @Override
        public boolean equals(Object o) {

            // Reads the raw fields, not the fallback getters, so a question text does not stand in
            // for a missing display name here.
            boolean isEqual = false;

            if (o instanceof SubmitResult) {
                SubmitResult submitResult = (SubmitResult) o;
                boolean sameDisplayName = false;
                boolean sameResultNames = false;

                // Null and empty count as the same. Two results with no display name and results
                // names both equal to A are equal even if their scores differ.
                if (((!TextUtils.isEmpty(this._displayName) && !TextUtils.isEmpty(submitResult._displayName) && this._displayName.contentEquals(submitResult._displayName)) ||
                        (TextUtils.isEmpty(this._displayName) && TextUtils.isEmpty(submitResult._displayName)))) {
                    sameDisplayName = true;
                }

                if (((!TextUtils.isEmpty(this._resultsNames) && !TextUtils.isEmpty(submitResult._resultsNames) && this._resultsNames.contentEquals(submitResult._resultsNames)) ||
                        (TextUtils.isEmpty(this._resultsNames) && TextUtils.isEmpty(submitResult._resultsNames)))) {
                    sameResultNames = true;
                }

                if (sameDisplayName && sameResultNames)
                    isEqual = true;
            }

            return isEqual;
        }

        @Override
        public String toString() {
            // Debug text that uses the fallback getters, followed by the interaction pattern map
            // on a new line.
            String object = "Result=" + getScore() + ", isCorrect=" + isCorrect() + ", Question=" + getQuestion() + ", DisplayName=" + getDisplayName() + ", MaxScore="
                    + getMaxScore() + ", MinScore=" + getMinScore() + ", UserResult=" + getResultsNames() + ", ID=" + getObjectId() + ", isCompleted=" + isCompleted();
            object += ", \nTincan : " + getInteractionPattern().toString();
            return object;
        }
    }

    /**
     * Each constant's message string is what gets persisted under the quizz_key_ entry and read
     * back by getByMessage.
     */
    public enum AttemptType {
        FirstAttempt("FIRST_ATTEMPT"),
        NotFirstAttempt("NOT_FIRST_ATTEMPT"),
        InfiniteAttempt("INFINITE_ATTEMPTS"),
        NoMoreAttempt("NO_MORE_ATTEMPT");

        private String _messageAttemptType;

        AttemptType(final String message) {
            this._messageAttemptType = message;
        }

        public String getMessageAttemptType() {
            return _messageAttemptType;
        }

        /**
         * Exact, case-sensitive match on the stored message. An unknown message throws instead of
         * returning null.
         */
        public static AttemptType getByMessage(final String message) {
            for (AttemptType type : AttemptType.values()) {
                if (type.getMessageAttemptType().equals(message)) {
                    return type;
                }
            }

            throw new IllegalArgumentException("'" + message + "' is not a valid message for the AttemptType enum.");
        }
    }

}
