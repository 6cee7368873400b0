/*
 * A dialog that lists the languages the app supports and the device has locales for, and switches
 * the app to the one the user picks. onCreateView builds the list with getSupportedLanguages,
 * hands it to a LanguageAdaptor in a vertical RecyclerView, and colors the save button from the
 * stored AppConfig. The save button passes the adaptor's selection to LocaleHelper and recreates
 * the host activity so the new locale takes effect. onStart sizes the window to its content,
 * centers it, and lets back or a touch outside the dialog cancel it.
 */
package com.ma.chatbot.core.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ma.chatbot.core.R;
import com.ma.chatbot.core.adapter.LanguageAdaptor;
import com.ma.chatbot.core.beans.ColorConfig;
import com.ma.chatbot.core.beans.LanguageBean;
import com.ma.chatbot.core.helper.LocaleHelper;
import com.ma.chatbot.core.persistence.sharedPreference.BotSharedPreference;
import com.ma.chatbot.core.util.CLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeLanguageDialogFragment extends DialogFragment {

    private static final String TAG = ChangeLanguageDialogFragment.class.getSimpleName();

    /**
     * Takes no arguments, and nothing is passed in a Bundle.
     */
    public static ChangeLanguageDialogFragment newInstance() {
        return new ChangeLanguageDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // causes dialog to take width, height determined by its contents
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // set gravity
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // transparent window background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // set property
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the primary color is used here, for the save button background.
        ColorConfig colorConfig = BotSharedPreference.getInstance(getContext()).getAppConfig().getBrandingConfig().getColorConfig();

        View view = inflater.inflate(R.layout.dialog_frag_change_language, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Declared final so that the click listener can read the adaptor's selection when save is
        // tapped.
        final LanguageAdaptor adaptor = new LanguageAdaptor(getActivity(), getSupportedLanguages());
        recyclerView.setAdapter(adaptor);

        TextView tv_save_button = view.findViewById(R.id.tv_save_button);
        tv_save_button.setBackgroundColor(Color.parseColor(colorConfig.getColorPrimary()));
        tv_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection, save just closes the dialog and leaves the locale unchanged.
                if (adaptor.getSelectedLanguageBean() != null) {
                    LocaleHelper.setLocale(getContext().getApplicationContext(), adaptor.getSelectedLanguageBean().getLangCode());
                    // Recreating the activity reloads its resources under the locale just set; the
                    // dialog is dismissed after that.
                    getActivity().recreate();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        return view;
    }

    /**
     * Languages from the supported_languages array ("name|code") that are
     * also among the device's available locales.
     */
    private List<LanguageBean> getSupportedLanguages() {
        // Returned even if an exception stops the scan partway, so the dialog may show a partial
        // or empty list.
        List<LanguageBean> loadedLanguageList = new ArrayList<>();
        try {
            String[] languages = getResources().getStringArray(R.array.supported_languages);
            Locale[] availableLanguages = Locale.getAvailableLocales();
            String currentSelectedLang = LocaleHelper.getLanguage(getContext());
            CLog.d(TAG, "getSupportedLanguages() " +
                    "currentSelectedLang: " + currentSelectedLang +
                    " availableLocales: " + availableLanguages.length);

            // The outer loop runs over device locales, so the list follows the device's locale
            // order rather than the array order. Locales such as en_US and en_GB both match "en",
            // and the contains check, through LanguageBean's equals, keeps such repeats out.
            for(Locale locale : availableLanguages) {
                // check if language supported by us in the array of languages provided by us
                for (String language : languages) {
                    // Each entry has the form "name|code", and the pipe is escaped because split
                    // takes a regex. An entry with no pipe makes splits[1] throw; the catch below
                    // handles it, which ends the whole scan.
                    String[] splits = language.split("\\|");
                    String languageName = splits[0];
                    String languageCode = splits[1];
                    if (locale.getLanguage().equals(languageCode)) {
                        LanguageBean languageBean = new LanguageBean(languageName, languageCode);
                        if (!loadedLanguageList.contains(languageBean)) {
                            // The entry that matches LocaleHelper's current language is marked as
                            // selected.
                            if(currentSelectedLang.equals(languageCode)) {
                                languageBean.setSelected(true);
                            }
                            loadedLanguageList.add(languageBean);
                        }
                        // Stops the inner loop at the first array entry whose code matches this
                        // locale.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedLanguageList;
    }
}
