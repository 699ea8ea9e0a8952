/*
 * Drives the address and search entry screen. It builds the input field, the quick-insert keys, a
 * suggestion list filtered from stored records and a grid of recent searches, then sends the
 * chosen text to MainBrowser in an intent with action "hist". The text shown comes from the static
 * MainBrowser.currentUrl, which the constructor clears and onResume reads again. Voice input
 * creates a SpeechRecognizer per dialog, and stopSpeech releases it on pause, on detach and before
 * each new attempt. The chosen search engine is stored as a string index in the default shared
 * preferences and shown as the search button's icon.
 */
package app.browser.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.lists.BookmarkFilterAdapter;
import app.browser.lists.RecentAdapter;
import app.browser.model.HistoryItem;
import app.browser.model.SearchEntry;
import app.browser.popup.EngineListener;
import app.browser.popup.EnginePopup;
import app.browser.popup.PromptDialog;
import app.browser.popup.SearchUrlBuilder;
import app.browser.view.BrowserUtils;
import app.history.HistoryDao;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.renlario.adblocker.web.browser.R;
import com.renlario.fast.web.browser.CustomView.FLMFlowLayoutManager;
import com.renlario.fast.web.browser.MainBrowser;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SearchFragment extends Fragment implements RecentAdapter.OnItemActionListener, View.OnClickListener, EngineListener {
    /**
     * Static, so every instance shares it and it outlives a recreated fragment. Only the back,
     * forward and clear buttons change it; back and forward first take it from the caret.
     */
    public static int cursorPosition = 0;
    /**
     * Every stored record, loaded once in onCreateView and handed to the filter adapter for
     * suggestions.
     */
    public List<HistoryItem> allItems;
    public BookmarkFilterAdapter filterAdapter;
    public ListView suggestionList;
    /**
     * Opened with open(true) and closed through helper.close() around each use in this class,
     * rather than held open.
     */
    public HistoryDao dbHelper;
    /**
     * Set by a long press and cleared only when a remove click empties the recent list. While it
     * is set, tapping a recent entry deletes it instead of opening it.
     */
    public boolean selectionMode = false;
    public RecentAdapter recentAdapter;
    /**
     * The same list object is given to the recent adapter, so removals made here appear there once
     * the adapter is notified.
     */
    public List<SearchEntry> recentItems;
    public ImageView searchButton;
    public EnginePopup enginePopup;
    public ImageView deleteButton, backButton, forwardButton, idSearchButton;
    public EditText inputField;
    public TextView wwwButton, slashButton, dotButton, comButton, orgButton, cancelButton;
    public LinearLayout contentLayout, inputHelp, rootLayout;
    /**
     * Null whenever no voice session is active. It is created in the qr_activity branch and set
     * back to null by stopSpeech.
     */
    public SpeechRecognizer speechRecognizer;
    public Intent recognizerIntent;
    public View inflatedView;
    /**
     * SpeechListener sets this to true on each level change and to false on an error.
     */
    public boolean listening = false;
    public SharedPreferences prefs;
    public ImageView qrButton, clearButton;

    /**
     * Clearing the shared URL means the field starts empty unless currentUrl is set between
     * construction and onCreateView.
     */
    public SearchFragment() {
        MainBrowser.currentUrl = "";
    }


    /**
     * Inserts at the start of the selection and does not replace a selected range. For example,
     * "abc" with the caret at 1 becomes "awww.bc" after the www key.
     */
    public final void insertText(String txt) {
        Objects.requireNonNull(inputField.getText()).insert(inputField.getSelectionStart(), txt);
    }

    /**
     * Stops, cancels and then destroys the recognizer. The null check lets pause, detach and a new
     * voice attempt all call this when no recognizer exists.
     */
    public void stopSpeech() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Loads the drawable circle-cropped into the search button. Off the main thread, the request
     * is tied to the application context; otherwise it is tied to this fragment's lifecycle.
     */
    public final void loadEngineIcon(int drawable) {
        RequestManagerRetriever retriever = Glide.get(getContext()).getRequestManagerRetriever();
        Objects.requireNonNull(getContext(),
                "You cannot start a load on a fragment before it is attached or after it is destroyed");
        RequestManager requestManager;
        if (Util.isOnBackgroundThread()) {
            requestManager = retriever.get(getContext().getApplicationContext());
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            requestManager = retriever.get(this);
        }
        requestManager.load(drawable).apply(RequestOptions.circleCropTransform()).into(searchButton);
    }

    @Override
    public void onItemClick(View view, SearchEntry searchEntry, int position) {

        // In selection mode, a tap deletes the entry from the database by its query text, removes
        // it from the list and notifies the adapter at that position.
        if (selectionMode) {

            dbHelper.open(true);
            dbHelper.deleteRecent(recentItems.get(position).query);
            dbHelper.helper.close();
            recentItems.remove(searchEntry);
            recentAdapter.notifyItemRemoved(position);

        } else {
            // Otherwise the stored query is sent as it is, without passing through
            // SearchUrlBuilder.
            Intent intent = new Intent(getContext(), MainBrowser.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, recentItems.get(position).query);
            intent.setAction("hist");
            startActivity(intent);
        }

    }

    @Override
    public void onItemLongClick(View view, SearchEntry searchEntry, int position) {

        // Only enters selection mode; nothing is redrawn here.
        selectionMode = true;
    }

    @Override
    public void onRemoveClick(View view, SearchEntry searchEntry, int position) {

        dbHelper.open(true);
        dbHelper.deleteRecent(recentItems.get(position).query);
        dbHelper.helper.close();
        recentItems.remove(searchEntry);
        recentAdapter.notifyItemRemoved(position);

        // Once the last entry is removed, selection mode ends, so later taps open entries again.
        if (recentAdapter.getItemCount() == 0) {
            selectionMode = false;
        }

    }

    @Override
    public void onEngineSelected(int position) {
        // Stores the position as text, then reads it back and parses it. Any position without a
        // case, such as 8, keeps the previous icon.
        prefs.edit().putString(getString(R.string.sp_search_engine), String.valueOf(position)).apply();
        int searchEngine = Integer.valueOf(prefs.getString(getString(R.string.sp_search_engine), "0"));

        switch (searchEngine) {
            case 0:
                loadEngineIcon(R.drawable.ic_search_google);
                break;
            case 1:
                loadEngineIcon(R.drawable.ic_search_startpage);
                break;
            case 2:
                loadEngineIcon(R.drawable.ic_search_baidu);
                break;
            case 3:
                loadEngineIcon(R.drawable.ic_search_bing);
                break;
            case 4:
                loadEngineIcon(R.drawable.ic_search_duckduckgo);
                break;
            case 5:
                loadEngineIcon(R.drawable.ic_search_startpage);
                break;
            case 6:
                loadEngineIcon(R.drawable.ic_searx);
                break;
            case 7:
                loadEngineIcon(R.drawable.ic_qwant);
                break;
            case 9:
                loadEngineIcon(R.drawable.ecosia);
                break;
            default:
                break;
        }

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.search_image: {
                // Shows the engine popup under the search button, shifted 15 px left and 45 dp up.
                enginePopup.popupWindow.showAsDropDown(searchButton, -15,
                	(int) -BrowserUtils.dpToPx(searchButton.getContext().getApplicationContext(), 45));
                break;
            }
            case R.id.id_search: {
                // The typed text goes through SearchUrlBuilder.buildUrl and is sent with action
                // "hist", the same action the recent list uses.
                String urlBuild = SearchUrlBuilder.buildUrl(getContext(), Objects.requireNonNull(inputField.getText()).toString());
                Intent intent = new Intent(getActivity(), MainBrowser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, urlBuild);
                intent.setAction("hist");
                startActivity(intent);
                break;
            }

            case R.id.text_cancel:
                // Cancel behaves like the host activity's back key.
                requireActivity().onBackPressed();
                break;

            case R.id.back: {
                // Moves the caret one step left from where it is now and stops at 0.
                cursorPosition = inputField.getSelectionStart();
                if (cursorPosition != 0) {
                    cursorPosition--;
                    inputField.setSelection(cursorPosition);
                }
                break;
            }

            case R.id.forward: {
                // totalChars is the upper bound; with "abc" and the caret at 3, nothing moves.
                int totalChars = Objects.requireNonNull(inputField.getText()).toString().length();

                // Moves the caret one step right from where it is now and stops at the current
                // text length.
                cursorPosition = inputField.getSelectionStart();
                if (cursorPosition != totalChars) {
                    cursorPosition++;
                    inputField.setSelection(cursorPosition);
                }
                break;
            }

            case R.id.clear_text: {
                inputField.setText("");
                // Reset together with the text so the static value cannot point past the new empty
                // text.
                cursorPosition = 0;
                break;
            }

            case R.id.dot: {
                insertText(".");
                break;
            }

            case R.id.com: {
                insertText(".com");
                break;
            }

            case R.id.org: {
                insertText(".org");
                break;
            }

            case R.id.slash: {
                insertText("/");
                break;
            }

            case R.id.ww: {
                insertText("www.");
                break;
            }

            case R.id.qr_activity: {

                // Any earlier voice session is stopped first, so only one recognizer is alive at a
                // time.
                stopSpeech();

                // Voice input needs RECORD_AUDIO. Without it, a permission request is made on API
                // 23 and above, no dialog opens, and the user has to tap again after granting.
                boolean permissionGranted = ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

                if (permissionGranted) {

                    final FragmentActivity act = getActivity();
                    final AlertDialog dialog = new AlertDialog.Builder(act).create();
                    View popupView = View.inflate(act, R.layout.speech_to_text_dialog, null);

                    final ImageView speechImage = popupView.findViewById(R.id.speech_image);
                    final FrameLayout speechFrame = popupView.findViewById(R.id.speech_frame);
                    final TextView statusText = popupView.findViewById(R.id.speech_tracker);
                    final TextView speechButton = popupView.findViewById(R.id.speech_button);

                    speechImage.setOnClickListener(new VoiceSearchClickListener(this,
                            speechButton,
                            speechFrame,
                            speechImage,
                            dialog));

                    speechButton.setOnClickListener(new VoiceStartClickListener(this, speechButton, speechFrame, speechImage));

                    dialog.setOnDismissListener(new SearchDismissListener(this));

                    dialog.setView(popupView);
                    dialog.show();

                    // The recognizer is created after the dialog is shown. Its listener holds the
                    // dialog's views, so results and errors update that dialog.
                    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
                    recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    // The language follows the device's default locale, given as a BCP 47 tag.
                    recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                    speechRecognizer.setRecognitionListener(new SpeechListener(this, statusText, act, speechFrame,
                            speechButton, speechImage, dialog));

                    speechRecognizer.startListening(recognizerIntent);

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, 1192);
                    }
                }


                break;
            }
            case R.id.imageDelete: {

                // The prompt's answer goes to a HistoryClearCallback built around this fragment;
                // the texts are set on the dialog's views before it is shown.
                final PromptDialog dialog = new PromptDialog(getContext(), new HistoryClearCallback(this));
                dialog.titleView.setText("Clear recent history? ");
                dialog.messageView.setText("All recent history will be cleared, are you sure you want to do this?");
                dialog.cancelButton.setText("yes");
                dialog.okButton.setText("cancel");
                dialog.dialog.show();

                break;
            }


        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every button to onClick before any data is loaded.
        inflatedView = inflater.inflate(R.layout.address_bar, container, false);
        rootLayout = inflatedView.findViewById(R.id.rootView);
        suggestionList = inflatedView.findViewById(R.id.list_filter);
        inputField = inflatedView.findViewById(R.id.editInput);
        searchButton = inflatedView.findViewById(R.id.search_image);
        idSearchButton = inflatedView.findViewById(R.id.id_search);
        cancelButton = inflatedView.findViewById(R.id.text_cancel);

        backButton = inflatedView.findViewById(R.id.back);
        wwwButton = inflatedView.findViewById(R.id.ww);
        slashButton = inflatedView.findViewById(R.id.slash);
        forwardButton = inflatedView.findViewById(R.id.forward);
        dotButton = inflatedView.findViewById(R.id.dot);
        comButton = inflatedView.findViewById(R.id.com);
        orgButton = inflatedView.findViewById(R.id.org);

        wwwButton.setOnClickListener(this);
        slashButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        comButton.setOnClickListener(this);
        orgButton.setOnClickListener(this);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        RecyclerView recyclerView = inflatedView.findViewById(R.id.recent_recycle);
        contentLayout = inflatedView.findViewById(R.id.content_view);
        deleteButton = inflatedView.findViewById(R.id.imageDelete);

        getContext();
        recentAdapter = new RecentAdapter();
        inputHelp = inflatedView.findViewById(R.id.inputHelp);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        qrButton = inflatedView.findViewById(R.id.qr_activity);
        clearButton = inflatedView.findViewById(R.id.clear_text);

        qrButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        idSearchButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The database is opened once here to read both the record list and the recent list, and
        // it is closed after the suggestion adapter is attached.
        dbHelper = new HistoryDao(getContext());
        dbHelper.open(true);
        allItems = dbHelper.getRecords();
        recentItems = dbHelper.getRecents();
        recyclerView.setLayoutManager(new FLMFlowLayoutManager(RecyclerView.VERTICAL, Gravity.START, 4, 0));
        recyclerView.setAdapter(recentAdapter);
        // The adapter receives the items by reference, then the change notification, then this
        // fragment as its action listener.
        recentAdapter.items = recentItems;
        recentAdapter.notifyDataSetChanged();
        recentAdapter.listener = this;

        inputField.setText(MainBrowser.currentUrl);
        filterAdapter = new BookmarkFilterAdapter(getContext(), R.layout.filter_custom, allItems);

        // An empty URL shows recent searches and the voice button. A non-empty one shows
        // suggestions already filtered by that URL, plus the clear button.
        if (MainBrowser.currentUrl.equals("")) {
            suggestionList.setVisibility(View.GONE);
            filterAdapter.filter.filter("");
            clearButton.setVisibility(View.GONE);
            qrButton.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            inputField.setText("");
        } else {
            suggestionList.setVisibility(View.VISIBLE);
            inputField.setText(MainBrowser.currentUrl);
            qrButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            filterAdapter.filter.filter(MainBrowser.currentUrl);
            contentLayout.setVisibility(View.GONE);
        }

        suggestionList.setAdapter(filterAdapter);
        dbHelper.helper.close();

        enginePopup = new EnginePopup(getContext(), this);

        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        int searchEngine = Integer.parseInt(prefs.getString(getString(R.string.sp_search_engine), "0"));

        switch (searchEngine) {
            case 0:
                loadEngineIcon(R.drawable.ic_search_google);
                break;

            case 1:
                loadEngineIcon(R.drawable.ic_search_startpage);
                break;
            case 2:
                loadEngineIcon(R.drawable.ic_search_baidu);
                break;
            case 3:
                loadEngineIcon(R.drawable.ic_search_bing);
                break;
            case 4:
                loadEngineIcon(R.drawable.ic_search_duckduckgo);
                break;
            case 5:
                loadEngineIcon(R.drawable.ic_search_startpage);
                break;
            case 6:
                loadEngineIcon(R.drawable.ic_searx);
                break;
            case 7:
                loadEngineIcon(R.drawable.ic_qwant);
                break;
            case 9:
                loadEngineIcon(R.drawable.ecosia);
                break;
            default:
                break;
        }


        // The text is set once more before the watcher is added, so this set does not reach
        // SearchTextWatcher.
        inputField.setText(MainBrowser.currentUrl);
        inputField.addTextChangedListener(new SearchTextWatcher(this));
        inputField.setOnEditorActionListener(new SearchEditorActionListener(this));

        final Handler handler = new Handler();
        // ShowKeyboardTask runs 300 ms later through a handler on the calling thread's looper.
        handler.postDelayed(new ShowKeyboardTask(this), 300);


        suggestionList.setOnItemClickListener(new FragmentItemClickListener(this));
        // The filter adapter gets a FilterTextSource over the input field.
        filterAdapter.listener = new FilterTextSource(inputField);
        return inflatedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both detach and pause release the recognizer, so a voice session ends when the fragment
        // is paused.
        stopSpeech();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSpeech();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reads the shared URL again so changes made while paused appear. Unlike the sets in
        // onCreateView, this one reaches SearchTextWatcher.
        inputField.setText(MainBrowser.currentUrl);
    }

}
