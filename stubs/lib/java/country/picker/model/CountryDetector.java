// Stand-in for the country picker library's country model, which no registry here serves.
package country.picker.model;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * One country: its name, ISO code and dial code, taken from the regions libphonenumber knows.
 */
public class CountryDetector {
    private final String name;
    private final String code;
    private String dialCode;

    private CountryDetector(String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
        this.dialCode = "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
    }

    /**
     * A new list on every call, sorted by name, so callers may change its entries.
     */
    public static List<CountryDetector> getAllCountries() {
        List<CountryDetector> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            countries.add(new CountryDetector(region));
        }
        Collections.sort(countries, new Comparator<CountryDetector>() {
            @Override
            public int compare(CountryDetector first, CountryDetector second) {
                return first.name.compareToIgnoreCase(second.name);
            }
        });
        return countries;
    }

    /**
     * The SIM's country, else the locale's; null when libphonenumber does not know it.
     */
    public static CountryDetector getDefaultCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony != null ? telephony.getSimCountryIso() : null;
        if (region == null || region.isEmpty()) {
            region = Locale.getDefault().getCountry();
        }
        region = region.toUpperCase(Locale.US);
        return PhoneNumberUtil.getInstance().getSupportedRegions().contains(region) ? new CountryDetector(region) : null;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
