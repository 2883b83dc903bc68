// Replacement for the country picker library (com.mukesh:country-picker), which is not served:
// a dialog that lists the countries it was given and passes the picked one to its listener.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builder supplies context and listener; the dialog shows only the list given to setCountries
 * (empty until then, not getAllCountries), ignores the fragment manager, uses the tag as its
 * title, and passes the tapped country to the listener.
 */
public class CountryPicker {
    private final Context context;
    private final OnCountryPickerListener listener;
    private List<Country> countries = new ArrayList<>();

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /** Every ISO country, with its upper-case two-letter code and its display name. */
    public List<Country> getAllCountries() {
        List<Country> all = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            all.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
        return all;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle(tag)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelectCountry(countries.get(which));
                    }
                })
                .show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
