// Replacement for the country picker library (com.mukesh:country-picker): told the picked country.
package com.mukesh.countrypicker;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
