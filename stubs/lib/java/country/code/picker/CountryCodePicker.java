// Stand-in for the country picker library's dialog, which no registry here serves.
package country.code.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import country.picker.model.CountryDetector;

/**
 * A list of countries with their dial codes. A tap hands the country to the listener, which
 * dismisses the dialog itself. There are no flags, so the flag id passed on is 0.
 */
public class CountryCodePicker extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private List<CountryDetector> countries = new ArrayList<>();
    private CountryPickerListener listener;

    public static CountryCodePicker newInstance(String title) {
        CountryCodePicker picker = new CountryCodePicker();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        picker.setArguments(arguments);
        return picker;
    }

    public void setCountriesList(List<CountryDetector> countries) {
        this.countries = countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).getName() + "  " + countries.get(i).getDialCode();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(ARG_TITLE))
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CountryDetector country = countries.get(which);
                        if (listener != null) {
                            listener.onCountrySelected(country.getName(), country.getCode(), country.getDialCode(), 0);
                        }
                    }
                })
                .create();
    }
}
