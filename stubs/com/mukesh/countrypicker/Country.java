// Replacement for the country picker library (com.mukesh:country-picker), which is not served:
// a country's two-letter code and the name shown for it.
package com.mukesh.countrypicker;

public class Country {
    private String code;
    private String name;

    public Country() {
    }

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
