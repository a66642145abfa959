// Stand-in for the country picker library's device-country detector, which no registry here serves.
package country.code.picker;

import android.content.Context;

/**
 * The device's dial code, from country.picker.model.CountryDetector.getDefaultCountry.
 */
public class CountryDetector {
    private final String dialCode;

    private CountryDetector(String dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * Null when the device's country is not known.
     */
    public static CountryDetector getInstance(Context context) {
        country.picker.model.CountryDetector detected = country.picker.model.CountryDetector.getDefaultCountry(context);
        return detected != null ? new CountryDetector(detected.getDialCode()) : null;
    }

    public String getDialCode() {
        return dialCode;
    }
}
