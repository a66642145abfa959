/*
 * Empty Fragment subclass that AgentsListFragment extends; it adds no behavior.
 */
package com.lordato.settings;

import androidx.fragment.app.Fragment;

public class AgentsBaseFragment extends Fragment {
}
