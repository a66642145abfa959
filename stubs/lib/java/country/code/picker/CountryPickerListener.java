// Stand-in for the country picker library's selection callback, which no registry here serves.
package country.code.picker;

public interface CountryPickerListener {
    void onCountrySelected(String name, String code, String dialCode, int flagDrawableResID);
}
